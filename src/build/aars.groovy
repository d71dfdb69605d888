// Run by gmavenplus-plugin at 'initialize' (bindings: project, log).
// 1. Unpacks every AAR of the resolved dependency graph into target/aars/<g>-<a>-<v>/
//    (classes.jar, libs/*.jar, res/, AndroidManifest.xml).
// 2. Points each AAR artifact at its classes.jar and marks it as classpath-worthy, so
//    maven-compiler-plugin and surefire put it on the compile/test classpaths.
//    (Maven's default handler for the unknown type 'aar' has addedToClasspath=false.)
// 3. Rewrites AAR values XML that only aapt2 understands into aapt(1)-compatible form.
// 4. Sets project property 'aar.aapt.args' = "-S <res> ... --extra-packages a:b:c" for the aapt call.
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory

def aarRoot = new File(project.build.directory, 'aars')
def libs = []   // [artifact, dir]
def extraArtifacts = []
project.artifacts.findAll { it.type == 'aar' }.sort { it.groupId + ':' + it.artifactId }.each { a ->
  File aar = a.file
  if (aar.name.endsWith('.jar')) {   // already swapped (e.g. second run in same session)
    return
  }
  def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.baseVersion}")
  def stamp = new File(dir, '.unpacked')
  if (!stamp.isFile() || stamp.lastModified() < aar.lastModified()) {
    dir.deleteDir(); dir.mkdirs()
    new ZipFile(aar).withCloseable { zip ->
      zip.entries().each { e ->
        if (e.directory) return
        if (e.name == 'classes.jar' || e.name == 'AndroidManifest.xml' || e.name.startsWith('res/') || e.name ==~ /libs\/[^\/]+\.jar/) {
          def out = new File(dir, e.name); out.parentFile.mkdirs()
          out.withOutputStream { os -> os << zip.getInputStream(e) }
        }
      }
    }
    stamp.text = aar.path
    stamp.setLastModified(System.currentTimeMillis())
    new File(dir, '.sanitized').delete()
  }
  def jar = new File(dir, 'classes.jar')
  if (!jar.isFile()) throw new IllegalStateException("no classes.jar in ${aar}")
  a.file = jar
  a.artifactHandler.addedToClasspath = true
  // libs/*.jar inside an AAR (e.g. emoji2's repackaged.jar) become extra artifacts of the same scope
  (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: []).each { j ->
    def h = new org.apache.maven.artifact.handler.DefaultArtifactHandler('jar')
    h.addedToClasspath = true
    def extra = new org.apache.maven.artifact.DefaultArtifact(a.groupId, a.artifactId + '.libs.' + j.name.replace('.jar', ''),
        a.baseVersion, a.scope, 'jar', null, h)
    extra.file = j
    extraArtifacts << extra
  }
  libs << [a, dir]
}

if (extraArtifacts) {
  // project.artifacts is recomputed from the private resolvedArtifacts before every mojo, so add them there
  def resolved = new LinkedHashSet(project.@resolvedArtifacts)
  resolved.addAll(extraArtifacts)
  project.resolvedArtifacts = resolved
}

// ---- aapt2 -> aapt1 rewrites of library values XML --------------------------------------
def appLibs = libs.findAll { a, dir -> a.scope != 'test' && new File(dir, 'res').isDirectory() && new File(dir, 'res').list().length > 0 }
def valuesFiles = { dir -> new File(dir, 'res').listFiles().findAll { it.name.startsWith('values') }.collectMany { d -> d.listFiles().findAll { it.name.endsWith('.xml') } } }
def allResXml = { dir -> def l = []; new File(dir, 'res').eachFileRecurse { if (it.name.endsWith('.xml')) l << it }; l }
def todo = appLibs.findAll { a, dir -> !new File(dir, '.sanitized').isFile() }
if (todo) {
  // <macro name="x">value</macro> (aapt2 only): collect from every library, then inline @macro/x
  def macros = [:]
  appLibs.each { a, dir -> valuesFiles(dir).each { f ->
    (f.getText('UTF-8') =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/).each { m -> macros[m[1]] = m[2].trim() }
  } }
  todo.each { a, dir ->
    valuesFiles(dir).each { f ->
      def t = f.getText('UTF-8')
      def o = t
      t = t.replaceAll(/(?s)<macro\s+name="[^"]+"\s*>.*?<\/macro>/, '')
      // <id name="x"/> (aapt2 shorthand) -> <item type="id" name="x"/>
      t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
      // <attr format=".." name="android:x"/> inside declare-styleable: aapt1 sees a redefinition
      t = t.replaceAll(/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/, '<attr name="$1"')
      t = t.replaceAll(/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/, '<attr name="$1"')
      // <dimen name="x">30%</dimen>: aapt1 allows fractions only with an explicit format
      t = t.replaceAll(/<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
      if (t != o) f.setText(t, 'UTF-8')
    }
    allResXml(dir).each { f ->
      def t = f.getText('UTF-8')
      def o = t
      if (t.contains('@macro/')) {
        t = t.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n ->
          if (!macros.containsKey(n)) throw new IllegalStateException("unknown macro ${n} in ${f}")
          macros[n]
        }
      }
      // aapt1 cannot resolve a forward reference "@id/x" to an id first declared later as "@+id/x"
      if (!f.parentFile.name.startsWith('values')) t = t.replaceAll(/"@id\//, '"@+id/')
      if (t != o) f.setText(t, 'UTF-8')
    }
    new File(dir, '.sanitized').text = 'ok'
  }
}

def resArgs = appLibs.collect { a, dir -> "-S ${new File(dir, 'res').absolutePath}" }
def pkgs = appLibs.collect { a, dir ->
  DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, 'AndroidManifest.xml')).documentElement.getAttribute('package')
}.unique()
def args = resArgs.join(' ')
if (pkgs) args += ' --extra-packages ' + pkgs.join(':')
project.properties.setProperty('aar.aapt.args', args)
new File(project.build.directory, 'generated-sources/r').mkdirs()  // aapt -J does not create it
log.info("AARs: ${libs.size()} on the classpath, ${appLibs.size()} with resources for aapt")
