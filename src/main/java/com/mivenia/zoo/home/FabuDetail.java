/*
 * Shows the detail page of one published item described by the "info" extra. onCreate reads that
 * map, keeps the soft keyboard hidden and calls initViews. initViews sets the header, title and
 * description text, and splits the "images" value on "|" into maps that each hold one "image" URL.
 * Each URL gets its own inflated item view loaded with ImageLoader and added to the img_list
 * container. ImageAdapter builds the same item layout for adapter-backed lists from a list of
 * these maps.
 */
package com.mivenia.zoo.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;

import common.base.app.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FabuDetail extends ConnectionManager {

    private Context context = this;
    /**
     * initViews reads "images", "title" and "describe" from this map. A missing key there causes a
     * NullPointerException.
     */
    private HashMap<String, Object> info = new HashMap();
    /**
     * Each entry is a map with a single "image" key holding one URL string.
     */
    public ArrayList<HashMap<String, Object>> images = new ArrayList();
    private ArrayList<HashMap<String, Object>> items = new ArrayList();
    private View contentView;
    private ListView listView;
    private ImageAdapter adapter;
    private HashMap<String, Object> params = new HashMap();
    public ArrayList<String> paths = new ArrayList();
    public ArrayList<String> urls = new ArrayList();
    private HashMap<String, Object> extraMap = new HashMap();
    private HashMap<String, Object> extraData = new HashMap();

    /**
     * 解析"yes"/其他到标志值
     */
    private Integer parseYesFlag(String value) {
        // A value that is not exactly "yes" maps to 0, and a null value throws
        // NullPointerException.
        if (value.equals("yes")) return 1;
        return 0;
    }



    private void putParam(String key, String value) {
        // Stores the value in params, which is the map getParam reads from.
        params.put(key, value);
    }

    private void initViews() {
        TextView textView = ((TextView) this.contentView.findViewById(R.id.header_title));
        textView.setText("详情");
        Button button = (Button) this.contentView.findViewById(R.id.header_left_btn);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // split takes a regular expression, so the pipe is escaped. For example, "a.jpg|b.jpg"
        // gives two entries and "a.jpg|" gives one, because trailing empty parts are dropped. A
        // value without a pipe becomes one entry.
        if (this.info.get("images").toString().contains("|")) {
            String[] images = this.info.get("images").toString().split("\\|");
            for (int i = 0; i < images.length; i++) {
                HashMap<String, Object> image_item = new HashMap();
                image_item.put("image", images[i]);
                this.images.add(image_item);
            }
        } else {
            String imageUrl = this.info.get("images").toString();
            HashMap<String, Object> image_item = new HashMap();
            image_item.put("image", imageUrl);
            this.images.add(image_item);
        }

        ((TextView) this.contentView.findViewById(R.id.title)).setText("" + this.info.get("title").toString());
        ((TextView) this.contentView.findViewById(R.id.content)).setText("" + this.info.get("describe").toString());

        this.listView = (ListView) this.contentView.findViewById(R.id.listview);
        // Tapping a list row runs an empty handler.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        LinearLayout imageList = (LinearLayout) this.contentView.findViewById(R.id.img_list);
        // The container is emptied first, and then one inflated item per image is added in the
        // order of the images list.
        imageList.removeAllViews();
        for (int i = 0; i < this.images.size(); i++) {
            HashMap<String, Object> image = this.images.get(i);
            View detail_item = View.inflate(this.context, R.layout.act_frag_fabu_detail_item, null);
            ImageView imageView = (ImageView) detail_item.findViewById(R.id.image1);
            ImageLoader.withContext(context).load(image.get("image").toString()).into(imageView);
            imageList.addView(detail_item);
        }


    }


    /**
     * Presents the maps in its images list, loading each "image" URL into the item layout's image1
     * view.
     */
    public class ImageAdapter extends BaseAdapter {

        public class ImageViewHolder {
            private TextView titleView;
            private ImageView imageView;
            private ImageView imageView2;
            private ImageView imageView3;

            /**
             * Only image1 is looked up. The title view and the other two image views stay null.
             */
            public ImageViewHolder(View itemView) {

                this.imageView = (ImageView) itemView.findViewById(R.id.image1);

            }

            // 复用视图标签中保存的holder
            public ImageViewHolder obtain(View itemView) {
                // The holder cached in the view's tag is reused, and a new one is created and
                // stored only when the tag is empty.
                ImageViewHolder holder = (ImageViewHolder) itemView.getTag();
                if (holder == null) {
                    holder = new ImageViewHolder(itemView);
                    itemView.setTag(holder);
                }
                return holder;
            }
        }

        private Context context;
        public ArrayList<HashMap<String, Object>> images;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        public void setImages(ArrayList<HashMap<String, Object>> images) {
            // Keeps the caller's list itself, and a null list makes getCount report 0.
            this.images = images;
        }

        @Override
        public int getCount() {
            return this.images == null ? 0 : this.images.size();
        }

        @Override
        public Object getItem(int position) {
            return this.images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = View.inflate(this.context, R.layout.act_frag_fabu_detail_item, null);
            }
            HashMap<String, Object> item = this.images.get(position);
            // A new holder is built on every call instead of using the tagged one from obtain.
            // Each call also starts a fresh image load.
            ImageViewHolder holder = new ImageViewHolder(convertView);
            ImageLoader.withContext(FabuDetail.getContext(FabuDetail.this)).load(item.get("image").toString()).into(holder.imageView);
            return convertView;
        }
    }

    public static Context getContext(FabuDetail activity) {
        // Returns the activity's context field, which was set to the activity itself.
        return activity.context;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.contentView = LayoutInflater.from(this).inflate(R.layout.act_fabu_detail, null);
        this.setContentView(this.contentView);
        Intent intent = this.getIntent();
        if (!intent.equals(null)) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                if (bundle.containsKey("info")) {
                    this.info = (HashMap) bundle.getSerializable("info");
                }
            }
        }

        Window window = this.getWindow();
        // Keeps the soft keyboard hidden when the screen first appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.initViews();
    }

    private String getParam(String key) {
        // Returns an empty string for a missing key, otherwise the stored value's toString.
        return this.params.containsKey(key) ? this.params.get(key).toString() : "";
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass, so no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
