/*
 * Lets a user write a text post, attach picked images and send both to the server's "Article/fabu"
 * endpoint. onCreate inflates the layout, reads an optional "info" map from the launching intent
 * and wires the header, picker button and image grid in initViews. Image URIs returned by the
 * Matisse picker are appended to selectedImages, which the grid adapter shares by reference for
 * display. Submitting checks the text, asks for confirmation, then compresses up to ten selected
 * images and hands them with a JSON body to uploadImages and the loadingDialog, both inherited
 * from ConnectionManager.
 */
package com.mivenia.zoo.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyGridView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import app.okhttp.client.request.callback.StringCallback;
import common.base.app.ImageLoader;
import d.z.a.z.ToastUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The activity's request-building and upload plumbing come from ConnectionManager. It keeps the
 * picked images in selectedImages for the whole lifetime of the screen.
 */
public class ArticleAdd extends ConnectionManager {
    private View rootView;
    private HashMap<String, Object> info;
    private HashMap<String, Object> params;
    public ImageView uploadPicButton;
    private String placeholder;
    private MyGridView imageGrid;
    public ArrayList<String> imagePaths;
    private HashMap<String, Object> extraParams;
    private HashMap<String, Object> tempParams;
    /**
     * Shared by the picker launch and onActivityResult, so both must use this same value (107) for
     * a pick to be recognised.
     */
    private int requestCode;
    /**
     * Holds picked image URIs as strings, in pick order. The adapter holds this same list object
     * after the first pick, so appends here show in the grid once it is notified.
     */
    public ArrayList<String> selectedImages;
    private ImageGridAdapter imageAdapter;
    private String pendingUrl;

    public ArticleAdd() {
        this.info = new HashMap<String, Object>();
        this.params = new HashMap<String, Object>();
        this.uploadPicButton = null;
        this.placeholder = "";
        this.imagePaths = new ArrayList<String>();
        this.extraParams = new HashMap<String, Object>();
        this.tempParams = new HashMap<String, Object>();
        this.requestCode = 107;
        this.selectedImages = new ArrayList<String>();
        this.pendingUrl = null;
    }

    /**
     * Maps exactly "yes" to 1 and anything else, including "YES" or an empty string, to 0. A null
     * argument throws NullPointerException because equals is called on it.
     */
    private Integer parseYesNo(final String yesOrNo) {
        if (yesOrNo.equals("yes")) {
            return 1;
        }
        return 0;
    }

    /**
     * Must run after setContentView in onCreate, because every lookup here goes through the
     * inflated layout.
     */
    private void initViews() {
        ((TextView) this.rootView.findViewById(R.id.header_title)).setText("发布信息");
        final Button backButton = (Button) this.rootView.findViewById(R.id.header_left_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ArticleAdd.this.finish();
            }
        });
        final TextView submitButton = (TextView) this.findViewById(R.id.header_right_text);
        submitButton.setText("提交");
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setClickable(true);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ArticleAdd.this.confirmPublish();
            }
        });
        this.uploadPicButton = (ImageView) this.findViewById(R.id.btn_upload_pic);
        this.uploadPicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Each pick allows at most three images. Repeated picks keep appending in
                // onActivityResult, so the list can grow past three.
                Matisse.from(ArticleAdd.this).choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(3)
                        .restrictOrientation(-1)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showPreview(false).forResult(requestCode);
            }
        });
        // The adapter starts with an empty list of its own until the first pick result replaces it
        // with selectedImages.
        this.imageGrid = (MyGridView) this.findViewById(R.id.gridview_more_list);
        this.imageAdapter = new ImageGridAdapter(this);
        this.imageGrid.setAdapter(this.imageAdapter);
    }

    /**
     * Values stored here are read back as strings by getParam.
     */
    private void putParam(final String key, final String val) {
        this.params.put(key, val);
    }

    /**
     * Gatekeeps submission. Text under four characters, counting spaces, shows a toast and stops.
     * Otherwise a non-cancelable dialog appears, and only its positive button goes on to
     * submitArticle.
     */
    private void confirmPublish() {
        final EditText editText = (EditText) this.findViewById(R.id.content);
        // For example, "abc" (length 3) is rejected and "abcd" passes.
        if (editText.getText().toString().length() < 4) {
            ToastUtil2.show(this, "请填写发布内容");
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        // The message tells the user that this publish deducts one silver bean.
        builder.setTitle("提示").setMessage("本次发布需要扣除1个银豆")
                .setPositiveButton("确定 ", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface arg0, final int arg1) {
                        ArticleAdd.this.submitArticle();
                        arg0.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface arg0, final int arg1) {
                arg0.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Builds a body such as {"content":"hello"} and gathers upload files, then posts them. The
     * callback dismisses the inherited loading dialog before parsing the reply.
     */
    private void submitArticle() {
        final EditText editText = (EditText) this.findViewById(R.id.content);
        try {
            final JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.object();
            jsonStringer.key("content").value("" + editText.getText().toString());
            jsonStringer.endObject();
            final ArrayList<File> uploadedImages = new ArrayList<File>();
            // Only indices 0 to 9 are compressed, so with twelve picks the last two are skipped.
            // An image whose compression throws, or whose result is null or missing on disk, is
            // left out and the upload goes ahead without it.
            if (this.selectedImages != null) {
                for (int i = 0; i < this.selectedImages.size(); ++i) {
                    if (i < 10) {
                        File file = null;
                        try {
                            file = this.compressImage(this.selectedImages.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (file != null && file.exists()) {
                            uploadedImages.add(file);
                        }
                    }
                }
            }
            this.uploadImages(jsonStringer.toString(), "Article/fabu", uploadedImages, new StringCallback() {
                @Override
                public void onSuccess(final String result) {
                    if (ArticleAdd.this.loadingDialog != null && ArticleAdd.this.loadingDialog.isShowing()) {
                        ArticleAdd.this.loadingDialog.dismiss();
                    }
                    try {
                        final JSONObject jSONObject = new JSONObject(result);
                        // The reply must be JSON with a "success" field equal to "yes". Otherwise
                        // its "str" field is shown. A missing field throws JSONException, which is
                        // only logged.
                        if (jSONObject.getString("success").equals("yes")) {
                            // The success toast and finish are posted to the UI thread so the
                            // activity is closed from there.
                            ArticleAdd.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil2.show(ArticleAdd.this, "信息已提交，正在等待审核");
                                    ArticleAdd.this.finish();
                                }
                            });
                        } else {
                            ToastUtil2.show(ArticleAdd.this, jSONObject.getString("str"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e2) {
            // A JSON build failure is logged. Any other exception from this block, including from
            // compressImage's path lookup or from uploadImages, is swallowed with no message to
            // the user.
            e2.printStackTrace();
        } catch (Exception ex) {
        }
    }

    /**
     * Copies the whole source into dest in one transferFrom call. IO errors are logged and not
     * rethrown, and both channels are closed in the finally block whether or not the copy worked.
     */
    public static void copyFileUsingFileChannels(File source, File dest) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0L, inputChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales so the longer side matches its limit, keeping the aspect ratio. With force false, a
     * bitmap already inside both limits is returned unchanged. For example, 400x300 into 200x200
     * takes the width branch with ratio 0.5 and gives 200x150, while 300x600 takes the height
     * branch with ratio 1/3 and gives 100x200.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean force) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // When force is true, even a small bitmap is rescaled, so a 100x50 image into 200x200 is
        // enlarged to 200x100.
        if (!force && height <= maxHeight && width <= maxWidth) {
            return bitmap;
        }
        int newHeight;
        int newWidth;
        if (height > width) {
            float h = height;
            float ratio = maxHeight / h;
            newHeight = new Float(h * ratio).intValue();
            newWidth = new Float(width * ratio).intValue();
        } else {
            float w = width;
            float ratio = maxWidth / w;
            newHeight = new Float(height * ratio).intValue();
            newWidth = new Float(w * ratio).intValue();
        }
        Bitmap scaled = null;
        try {
            scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        } catch (Throwable e) {
        }
        // When a new bitmap was made, the input is recycled, so callers must not use the bitmap
        // they passed in afterwards. If createScaledBitmap throws, the result is null.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Returns the stored value's toString, or "" when the key has never been put.
     */
    private String getParam(final String key) {
        if (this.params.containsKey(key)) {
            return this.params.get(key).toString();
        }
        return "";
    }

    /**
     * Takes a picked URI string, resolves it to a file path and returns that file unchanged when
     * it is under the size limit. The path lookup can throw, and submitArticle catches that per
     * image.
     */
    public File compressImage(final String imagePath) {
        String realPath = this.getRealPathFromUri(Uri.parse(imagePath));
        File bitmapFile = new File(realPath);
        final long originalSize = bitmapFile.length();
        // Files of 800 KB or more are downsampled and re-encoded as a JPEG copy
        if (originalSize >= 819200L) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(realPath, options);
            final int oHeight = options.outHeight;
            final int oWidth = options.outWidth;
            // The downsample factor is the square root of the size ratio, so pixel count scales
            // with file size. A 3,276,800-byte file gives ratio 4, scaleFactor 2.0 and
            // inSampleSize (int)2.5 = 2, which halves each side. A file just over 800 KB gives a
            // factor near 1 and inSampleSize 1.
            final double scaleFactor = Math.sqrt(originalSize / 819200.0f);
            options.outHeight = (int) (oHeight / scaleFactor);
            options.outWidth = (int) (oWidth / scaleFactor);
            options.inSampleSize = (int) (scaleFactor + 0.5);
            options.inJustDecodeBounds = false;
            final Bitmap resizedBitmap = BitmapFactory.decodeFile(realPath, options);
            // A failed decode returns null, and the caller then skips this image.
            if (resizedBitmap == null) {
                return null;
            }
            // The re-encoded JPEG at quality 70 goes to a new file in the app's cache, so the picked
            // file stays as it is.
            final File targetFile = new File(this.getCacheDir(), "upload_" + System.nanoTime() + ".jpg");
            try {
                final FileOutputStream outStream = new FileOutputStream(targetFile);
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Just after compress the bitmap has not been recycled, so this branch frees its
            // pixels and the cache copy becomes the file to upload.
            if (!resizedBitmap.isRecycled()) {
                resizedBitmap.recycle();
                bitmapFile = targetFile;
            } else {
                bitmapFile = new File(realPath);
                copyFileUsingFileChannels(targetFile, bitmapFile);
            }
        }
        return bitmapFile;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for this screen's own picker request with RESULT_OK are handled.
        // Cancelled picks and other request codes fall through untouched.
        if (requestCode != this.requestCode || resultCode != RESULT_OK) {
            return;
        }
        // The picked URIs are appended to the list, not used to replace it, so earlier picks stay
        // selected.
        final List<Uri> pickedUris = Matisse.obtainResult(data);
        if (pickedUris != null) {
            for (int k = 0; k < pickedUris.size(); ++k) {
                this.selectedImages.add(pickedUris.get(k).toString());
            }
            // Passing the same list object keeps the adapter and activity in step.
            // notifyDataSetChanged makes the grid redraw with the new count.
            this.imageAdapter.setImages(this.selectedImages);
            this.imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView is kept so initViews can find the header views inside it.
        this.setContentView(this.rootView = LayoutInflater.from(this).inflate(R.layout.act_article_add, null));
        final Intent intentRef = this.getIntent();
        if (!intentRef.equals(null)) {
            final Bundle extras = intentRef.getExtras();
            // The "info" extra is optional. Without it, info stays the empty map made in the
            // constructor.
            if (extras != null && extras.containsKey("info")) {
                this.info = (HashMap<String, Object>) extras.getSerializable("info");
            }
        }
        this.initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Decodes a file path at one quarter of each side (inSampleSize 4) in RGB_565, then forces the
     * result into a 200x200 box. Any failure, including a missing file, is logged and returns
     * null.
     */
    public Bitmap decodeThumbnail(final String imagePath) {
        try {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inScaled = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inSampleSize = 4;
            final FileInputStream inputStream = new FileInputStream(imagePath);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
            inputStream.close();
            // With force true, the quarter-size bitmap is always rescaled, and the decoded bitmap
            // is recycled when a new one is made.
            bitmap = scaleBitmap(bitmap, 200, 200, true);
            return bitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up the "_data" column for a content URI and returns its value from the first row.
     * getColumnIndexOrThrow throws IllegalArgumentException when the provider lacks that column.
     * The cursor is closed in every case that reaches the finally block.
     */
    public String getRealPathFromUri(final Uri contentUri) {
        Cursor cursor = null;
        try {
            final String[] proj = {"_data"};
            cursor = this.getContentResolver().query(contentUri, proj, null, null, null);
            final int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shows one grid cell per image string in images, loading each through ImageLoader.
     */
    public class ImageGridAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        public ArrayList<String> images;

        public ImageGridAdapter(final Context context) {
            this.images = new ArrayList<String>();
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Stores the caller's list itself, not a copy, so later changes to it show on the next
         * notify.
         */
        public void setImages(final ArrayList<String> i) {
            this.images = i;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, so the grid shows no cells.
            if (this.images == null) {
                return 0;
            }
            return this.images.size();
        }

        /**
         * Returns the position itself, not the image string.
         */
        public Object getItem(final int i) {
            return i;
        }

        public long getItemId(final int i) {
            return i;
        }

        /**
         * Reuses a recycled cell view when one is given and inflates one otherwise. The picked URI
         * string goes straight to ImageLoader as the source to load.
         */
        public View getView(int i, View currentView, final ViewGroup parentRef) {
            final ViewHolder viewHolder = new ViewHolder();
            if (currentView == null) {
                currentView = this.inflater.inflate(R.layout.simple_list_item_1, null);
            }
            viewHolder.imageView = (ImageView) currentView.findViewById(R.id.itemImageBg);
            final String url = this.images.get(i);
            ImageLoader.withContext(ArticleAdd.this).load(url).into(viewHolder.imageView);
            return currentView;
        }

        public class ViewHolder {
            public ImageView imageView;

            private ViewHolder() {
            }
        }
    }
}
