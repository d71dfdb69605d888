/*
 * Provides a screen where the user writes a text post and attaches images before publishing it.
 * onCreate inflates the layout, reads an optional "info" map from the launching intent and calls
 * initViews, which wires the back and submit header buttons, the image picker button and a grid of
 * chosen images. Picker results come back through onActivityResult and are appended to imagePaths
 * as URI strings, which the grid adapter then shows. Submitting first passes through
 * confirmPublish's length check and confirmation dialog. submitArticle then builds a JSON body,
 * shrinks large images into cache files through getCompressedFile and hands both to the inherited
 * uploadImages with a callback that closes the loading dialog and reports the server's answer.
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
import android.provider.MediaStore;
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
import lib.sdk.core.LoadingDialog2;
import d.z.a.z.ToastUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FabuAdd extends ConnectionManager {

    private Context context = this;
    /**
     * Starts empty and is replaced by the intent's "info" extra only when that key is present.
     */
    private HashMap<String, Object> info = new HashMap();
    private View contentView;
    private HashMap<String, Object> params = new HashMap();
    public ImageView uploadPicButton = null;
    private String tag = "";
    public ArrayList<String> paths = new ArrayList();
    private HashMap<String, Object> extraMap = new HashMap();
    private HashMap<String, Object> data = new HashMap();
    /**
     * Both the picker launch and the onActivityResult check read this field, so the two always use
     * the same code (107).
     */
    private int requestCode = 107;
    /**
     * Holds URI strings from every successful pick, in order. After the first result the grid
     * adapter holds this same list object, and submitArticle reads it when uploading.
     */
    public ArrayList<String> imagePaths = new ArrayList();
    private String sign = null;
    private MyGridView gridView;
    private GridAdapter gridAdapter;

    /**
     * 解析"yes"/其他到标志值
     */
    private Integer parseYesFlag(String value) {
        // A value that is not exactly "yes", including other letter cases, maps to 0. A null value
        // throws NullPointerException.
        if (value.equals("yes")) return 1;
        return 0;
    }


    /**
     * Views are found both through contentView and through the activity's findViewById. Both work
     * because onCreate sets contentView as the content view before calling this.
     */
    private void initViews() {
        TextView titleView = ((TextView) this.contentView.findViewById(R.id.header_title));
        titleView.setText("发布信息");
        Button backButton = (Button) this.contentView.findViewById(R.id.header_left_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView submitButton = ((TextView) this.findViewById(R.id.header_right_text));
        submitButton.setText("提交");
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setClickable(true);
        // The submit text only opens the confirmation step. The upload itself starts from the
        // dialog's positive button.
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                triggerConfirm(FabuAdd.this);
            }
        });

        uploadPicButton = (ImageView) this.findViewById(R.id.btn_upload_pic);
        uploadPicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the Matisse picker for images only, with numbered selection, at most 3 per
                // pick and no preview. The picked URIs return to onActivityResult under
                // requestCode.
                Matisse.from(FabuAdd.this)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(3)
                        .restrictOrientation(-1)
                        .thumbnailScale(0.85F)
                        .imageEngine(new GlideEngine())
                        .showPreview(false)
                        .forResult(getRequestCode(FabuAdd.this));
            }
        });

        gridView = (MyGridView) findViewById(R.id.gridview_more_list);
        // The adapter starts with an empty list, so the grid shows nothing until the first picker
        // result.
        gridAdapter = new GridAdapter(FabuAdd.this);
        gridView.setAdapter(gridAdapter);


    }

    /**
     * Shows each stored string as an image loaded by ImageLoader into one grid cell.
     */
    public class GridAdapter extends BaseAdapter {

        public ArrayList<String> data = new ArrayList<String>();
        private LayoutInflater inflater;
        private Context context;

        public GridAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(ArrayList<String> data) {
            // Keeps the caller's list itself rather than a copy, so later additions appear after
            // notifyDataSetChanged.
            this.data = data;
        }

        public int getCount() {
            return data == null ? 0 : data.size();
        }

        public Object getItem(int position) {
            // Returns the position rather than the path string at that position.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused convertView still gets a fresh holder and a new image load on every call.
            GridViewHolder holder = new GridViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.simple_list_item_1, null);
            }
            holder.imageView = (ImageView) convertView.findViewById(R.id.itemImageBg);
            String iconUrl = data.get(position);
            ImageLoader.withContext(FabuAdd.this).load(iconUrl).into(holder.imageView);
            return convertView;
        }

        public class GridViewHolder {
            public ImageView imageView;

            private GridViewHolder() {
            }
        }
    }

    private void putParam(String key, String value) {
        params.put(key, value);
    }


    private void confirmPublish() {
        EditText editText = (EditText) findViewById(R.id.content);
        // Requires at least 4 characters of content. For example, "abc" (length 3) only shows a
        // toast, while "abcd" opens the dialog.
        if (editText.getText().toString().length() < 4) {
            ToastUtil2.show(this, "请填写发布内容");
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("提示")
                    .setMessage("本次发布需要扣除1个银豆")
                    .setPositiveButton("确定 ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            triggerSubmit(FabuAdd.this);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // Because the dialog cannot be cancelled, only its two buttons close it. Only the
            // positive button starts submitArticle.
            builder.setCancelable(false);
            builder.show();
        }
    }

    private void submitArticle() {
        EditText textContent = (EditText) this.findViewById(R.id.content);

            try {
                JSONStringer jsonStringer = new JSONStringer();
                jsonStringer.object();
                // The body is a one-key JSON object, for example {"content":"hello"}, and
                // JSONStringer escapes the text.
                jsonStringer.key("content").value("" + textContent.getText().toString());
                jsonStringer.endObject();
                String params = jsonStringer.toString();
                ArrayList<File> arrayList = new ArrayList<>();
                if (null != imagePaths) {
                    // Only the first 10 entries of imagePaths are considered. Any entry whose
                    // compression throws, returns null or yields a missing file is dropped without
                    // notice, so fewer files than picked may be sent.
                    for (int i = 0; i < imagePaths.size(); i++) {
                        if (i < 10) {
                            String item = imagePaths.get(i);
                            File compressedFile = null;
                            try {
                                compressedFile = getCompressedFile(item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (compressedFile != null && compressedFile.exists()) {
                                arrayList.add(compressedFile);
                            }
                        }
                    }
                }
                String jsonData = params;
                String apiPath = "Article/fabu";
                // Runs when the request succeeds. It dismisses the inherited loading dialog if it
                // is showing, then parses the reply.
                StringCallback destroyResponse = new StringCallback() {
                    public void onSuccess(String response) {
                        if (getDialog(FabuAdd.this) != null && getDialogCheck(FabuAdd.this).isShowing()) {
                            getDialogToDismiss(FabuAdd.this).dismiss();
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            // A "success" value of "yes" shows the pending-review toast and closes
                            // the screen on the UI thread. Any other value shows the server's
                            // "str" message. A reply that cannot be parsed is only printed.
                            if (json.getString("success").equals("yes")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil2.show(FabuAdd.this, "信息已提交，正在等待审核");
                                        finish();
                                    }
                                });
                            } else {
                                ToastUtil2.show(FabuAdd.this, json.getString("str"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Passes the JSON body, the "Article/fabu" path, the collected files and the
                // callback to uploadImages, which is inherited from ConnectionManager.
                uploadImages(jsonData, apiPath, arrayList, destroyResponse);

            } catch (JSONException e2) {
                e2.printStackTrace();
            } catch (Exception e3) {
            }


    }

    // 超过800KB的图片按比例压缩为JPEG，写到缓存目录的新文件，原图不动
    public File getCompressedFile(String localFileUri) {
        // Turns the content URI into a file path through the MediaStore DATA column. Everything
        // below works on that path.
        String srcPath = getPathFromUri(Uri.parse(localFileUri));


        File file = new File(srcPath);
        long fileSize = file.length();

        // The limit is 800 × 1024 = 819200 bytes. A smaller file is returned unchanged as the
        // original file.
        final long sizeLimit = 800 * 1024;
        Bitmap bitmap = null;

        if (fileSize >= sizeLimit) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call only fills in the image dimensions and
            // allocates no pixels.
            bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outHeight;
            int h = newOpts.outWidth;

            //压缩比，表示压缩倍数，如果ratio=8，则图片会缩小8倍。
            double ratio = 1;
            // Pixel count grows with the square of the side length, so the square root of the size
            // ratio gives a per-side factor. For example, a 3276800-byte file (4× the limit) gives
            // a ratio of 2.
            ratio = Math.sqrt((float) fileSize / (float) sizeLimit);

            newOpts.outHeight = (int) (w / ratio);
            newOpts.outWidth = (int) (h / ratio);
            // Rounds the ratio to the nearest integer sample size. A ratio of 2.0 gives 2, while
            // 1200 KB gives sqrt(1.5) ≈ 1.22, which becomes 1, so that image decodes at full size.
            newOpts.inSampleSize = (int) (ratio + 0.5);

            bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            if (bitmap == null) {
                // A file that cannot be decoded yields null, and submitArticle then skips it.
                return null;
            }
            // Writes to a new cache file named with System.nanoTime, so the source image is never
            // written here.
            File file2 = new File(getCacheDir(), "upload_" + System.nanoTime() + ".jpg");
            final int compressQuality = 70;
            FileOutputStream out;
            try {
                out = new FileOutputStream(file2);
                // Encodes at JPEG quality 70. An IOException is only printed, and the method still
                // continues.
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            boolean compressResult = !(bitmap.isRecycled());
            if (compressResult) {
                // Recycling frees the decoded pixels right away, and the cache copy becomes the
                // returned file.
                bitmap.recycle();
                bitmap = null;
                file = file2;
            } else {
                file = new File(srcPath);
                copyFileUsingFileChannels(file2, file);
            }

        }
        return file;
    }

    /**
     * Copies every byte of source into dest with one transferFrom call. FileOutputStream opens
     * dest without append, so any earlier content of dest is replaced. IO errors are only printed.
     */
    public static void copyFileUsingFileChannels(File source, File dest) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputChannel.close();
                outputChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with this screen's request code and RESULT_OK is handled. Cancelling the
        // picker leaves the list as it was.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            if (null != mSelected) {
                for (int i = 0; i < mSelected.size(); i++) {
                    // New picks are appended rather than replacing earlier ones. For example,
                    // picking 2 images and then 3 more leaves 5 paths.
                    imagePaths.add(mSelected.get(i).toString());
                }
                gridAdapter.setData(imagePaths);
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The listeners and the upload callback reach the private instance members through these
     * static forwarders.
     */
    public static void triggerConfirm(FabuAdd activity) {
        activity.confirmPublish();
    }

    public static void triggerSubmit(FabuAdd activity) {
        activity.submitArticle();
    }

    public static int getRequestCode(FabuAdd activity) {
        return activity.requestCode;
    }

    /**
     * All three dialog accessors return the same inherited loadingDialog field. The callback uses
     * them for the null check, the isShowing check and the dismiss call.
     */
    public static LoadingDialog2 getDialog(FabuAdd activity) {
        return activity.loadingDialog;
    }

    public static LoadingDialog2 getDialogCheck(FabuAdd activity) {
        return activity.loadingDialog;
    }

    public static LoadingDialog2 getDialogToDismiss(FabuAdd activity) {
        return activity.loadingDialog;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // contentView must be set before initViews runs, because initViews looks its views up
        // through it.
        this.contentView = LayoutInflater.from(this).inflate(R.layout.act_fabu_add, null);
        this.setContentView(this.contentView);
        Intent intent = this.getIntent();
        if (!intent.equals(null)) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                if (bundle.containsKey("info")) {
                    // The "info" extra is cast to a HashMap, so any other serializable type under
                    // that key throws ClassCastException.
                    this.info = (HashMap) bundle.getSerializable("info");
                }
            }
        }

        this.initViews();
    }

    private String getParam(String key) {
        // Returns an empty string for a missing key. For any present key it returns the stored
        // value's toString.
        return this.params.containsKey(key) ? this.params.get(key).toString() : "";
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Decodes at a quarter of each dimension in RGB_565, then scales the longer side to 200. For
     * example, a 1600×1200 image decodes to 400×300 and ends as 200×150. A read failure is
     * printed, and whatever bitmap exists at that point is returned, possibly null.
     */
    public Bitmap loadSmallBitmap(String srcPath) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options t_o = new BitmapFactory.Options();
            t_o.inJustDecodeBounds = false;

            t_o.inScaled = false;
            t_o.inPurgeable = true;
            t_o.inInputShareable = true;
            t_o.inDither = true;
            t_o.inPreferredConfig = Bitmap.Config.RGB_565;
            t_o.inSampleSize = 2 * 2;

            InputStream is_f = new FileInputStream(srcPath);
            bitmap = BitmapFactory.decodeStream(is_f, null, t_o);
            is_f.close();

            int fixWidth = 200;
            int fixHeight = 200;
            int dstWidth = fixWidth;
            int dstHeight = fixHeight;

            bitmap = scaleBitmap(bitmap, dstWidth, dstHeight, true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return bitmap;
    }

    public String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        String path = "";
        // Reads the DATA column of the first row for the URI. The finally block closes the cursor
        // even when the lookup throws.
        Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return path;
    }

    public static Bitmap scaleBitmap(Bitmap inputBitmap, int dstWidth, int dstHeight, boolean isRecycle) {
        int inputWidth, inputHeight, outputWidth, outputHeight;
        inputHeight = inputBitmap.getHeight();
        inputWidth = inputBitmap.getWidth();
        // With isRecycle false, a bitmap already within both limits comes back untouched. Any true
        // isRecycle forces rescaling, even upward.
        boolean bitmapNeedScale = isRecycle || inputHeight > dstHeight || inputWidth > dstWidth;
        if (!bitmapNeedScale) {
            return inputBitmap;
        }

        // The longer side is scaled to its limit while keeping the aspect ratio. For example,
        // 300×600 into 200×200 gives rate 200/600 ≈ 0.333 and output 100×200. Square and landscape
        // inputs are scaled by width.
        if (inputHeight > inputWidth) {
            float rate;
            rate = (float) dstHeight / inputHeight;
            outputHeight = new Float(inputHeight * rate).intValue();
            outputWidth = new Float(inputWidth * rate).intValue();
        } else {
            float rate;
            rate = (float) dstWidth / inputWidth;
            outputHeight = new Float(inputHeight * rate).intValue();
            outputWidth = new Float(inputWidth * rate).intValue();
        }


        Bitmap outputBitmap = null;
        // If scaling throws, the method returns null, and the input is still recycled below.
        try {
            outputBitmap = Bitmap.createScaledBitmap(inputBitmap, outputWidth, outputHeight, true);
        } catch (Throwable t) {
        }
        // createScaledBitmap can return the same instance when the size does not change, so
        // recycling only a different instance keeps the returned bitmap usable.
        if (outputBitmap != inputBitmap) {
            inputBitmap.recycle();
        }
        return outputBitmap;
    }
}
