/*
 * Shows a paged feed of article posts in a pull-to-refresh list, plus a bottom-sheet dialog with
 * the comments of one chosen post. initDatas posts the page request, and its callback parses the
 * result into dataListTmp. It then sends message 1 (first page, replace) or 2 (later page, append)
 * to FragmentHandler, which calls flushDataList to move the rows into dataList and stop the
 * refresh or load indicator. ArticleAdapter binds each row map and routes taps on a row to the
 * like or manage requests, an image preview, or show(tid). show stores the post id, and initData
 * rebuilds the comment list and opens the sheet. Comment and reply edits change that list locally,
 * and sort renumbers the indices that the like handlers use to find items.
 */
package com.mivenia.zoo.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.mivenia.zoo.R;
import com.mivenia.zoo.commentdialog.dialog.InputTextMsgDialog;
import com.mivenia.zoo.commentdialog.single.CommentDialogSingleAdapter;
import com.mivenia.zoo.commentdialog.widget.VerticalCommentLayout;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyListView;

import app.network.http.callback.JsonCallback;
import common.base.app.ImageLoader;
import lib.sdk.core.model.UserSession;
import lib.app.core.comment.model.CommentItem;
import lib.app.core.comment.model.ReplyItem;
import lib.app.core.comment.keyboard.KeyboardListener;
import lib.app.core.comment.util.RecyclerViewUtil;
import d.z.a.n.MessageEvent;
import core.common.base.cache.DataStore;
import lib.media.image.preview.builder.ImagePreview;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Also serves as the reply listener for the comment layout and as the load-more listener for the
 * sheet adapter, so reply likes, "more" taps and sheet paging all come back to this fragment.
 */
public class ArticleListFragment extends AbstractSimpleLazyLifeCycleFragment implements VerticalCommentLayout.OnCommentActionListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Static, so every instance of this fragment sends its list, manage, like and comment requests
     * through the same manager.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();

    /**
     * Built in initView with ctx, which onAttach must already have set.
     */
    private ArticleAdapter mAdapter;

    /**
     * Page size and start row sent to the server. Every reset path shown (resume, pull-to-refresh,
     * manage) sets limit to 20 and offset to 0, and load-more adds 20 to offset. So pages line up
     * as rows 0–19, 20–39 and so on while limit stays 20. initData also sends limit as the comment
     * page size.
     */
    public int limit = 10;
    public int offset = 0;

    /**
     * dataList is the list the adapter shows; flushDataList hands this same object to setItems, so
     * changes the adapter makes to its items also change dataList. dataListTmp holds the last
     * response page until a flush copies it over and empties it.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<>();
    public DataStore mcache;
    public UserSession userBean;

    private View mBaseView;
    private MyListView mListView;
    private XRefreshView xRefreshView;
    private XScrollView xscrollview;

    /**
     * Set in onAttach; used for the adapter, image loads and both dialogs.
     */
    private Context ctx;

    private String stype = "do";
    /**
     * Either "normal" or "manage". It is sent with each list request and decides whether rows show
     * the delete control. The manage button and a response with is_manage "yes" both set it to
     * "manage", and nothing shown sets it back.
     */
    private String mtype = "normal";

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds the fragment. flushDataList therefore runs on that thread and not inside the network
     * callback.
     */
    private final FragmentHandler mHandler = new FragmentHandler(this);

    /**
     * Gate read by FragmentHandler. A response sets it to true before posting its message, and
     * the handler clears it after one flush. Each instance of this fragment has its own.
     */
    private boolean flushPending = true;

    /**
     * Holds the fragment only weakly, so a queued message does not keep a destroyed fragment
     * alive; if the fragment is gone, the message is dropped.
     */
    public static class FragmentHandler extends Handler {
        private final WeakReference<ArticleListFragment> fragmentRef;

        public FragmentHandler(ArticleListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Passes the gate to flushDataList and then clears it. Suppose two responses both post
            // before the first message is handled: the first message flushes whatever dataListTmp
            // holds by then, and the second sees false and does nothing.
            ArticleListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.flushDataList(msg, fragment.flushPending);
                fragment.flushPending = false;
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.act_frag_article_list;
    }

    /**
     * Wires the header buttons, the list and its refresh callbacks. It then builds the comment
     * sheet once without showing it; the sheet appears only after show loads comments.
     */
    @Override
    public void initView(View rootView) {
        View status_layout = rootView.findViewById(R.id.statusBarView);
        // Sizes the status-bar spacer to the height reported by the base class, so the content
        // starts below the system bar.
        status_layout.getLayoutParams().height = getStatusBarHeight();
        mBaseView = rootView;

        // One local variable is reused for three different views: the hidden include, the add
        // button and the manage button.
        View fabu_add_article = rootView.findViewById(R.id.include1);
        fabu_add_article.setVisibility(View.GONE);

        fabu_add_article = rootView.findViewById(R.id.fabu_add_article);
        fabu_add_article.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ctx, FabuAdd.class);
                startActivity(intent);
            }
        });

        fabu_add_article = rootView.findViewById(R.id.fabu_manage);
        fabu_add_article.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switches to manage mode and reloads from the first page with page size 20, so
                // rows are rebuilt with the delete control.
                mtype = "manage";
                offset = 0;
                limit = 20;
                initDatas();
            }
        });
        mListView = rootView.findViewById(R.id.listview);
        mAdapter = new ArticleAdapter(ctx);

        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);

        xRefreshView = rootView.findViewById(R.id.custom_view);
        xRefreshView.setPullLoadEnable(true);
        // 设置刷新完成以后，headerview固定的时间
        xRefreshView.setPinnedTime(500);
        xRefreshView.setAutoLoadMore(false);

        // 设置移动的时候，还可以水平方向移动
        xRefreshView.setMoveForHorizontal(true);
        // 设置弹性回弹时间
        xRefreshView.setScrollBackDuration(300);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Reloading from offset 0 makes the response send message 1, which replaces the
                // whole list.
                offset = 0;
                limit = 20;
                initDatas();

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Moves to the next page. For example, offset goes from 0 to 20. The callback
                // reads offset when the response arrives, not when the request was sent, so a
                // nonzero offset at that moment selects message 2 (append).
                offset = offset + 20;
                initDatas();
            }
        });

        //OnItemClick
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Must exist before showSheetDialog runs, because initListener attaches it to the comment
        // list only when it is non-null.
        mRecyclerViewUtil = new RecyclerViewUtil();
        // On this first call the dialog is only built; later calls to showSheetDialog just show it
        // again.
        showSheetDialog();
    }

    /**
     * Creates the fragment with the given position stored in its arguments under "index".
     */
    public static ArticleListFragment newInstance(final int position) {
        final Bundle bdl = new Bundle();
        bdl.putInt("index", position);
        final ArticleListFragment f = new ArticleListFragment();
        f.setArguments(bdl);
        return f;
    }

    /**
     * Called on the main thread for events posted to the default EventBus while the fragment is
     * registered, which is between onAttach and onDetach.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent message) {

    }

    /**
     * Binds each response map to one post row. Because items is the fragment's dataList, edits
     * made in clickListener, such as removing a row, last until the next flush replaces the
     * contents.
     */
    public class ArticleAdapter extends BaseAdapter {

        private Context context;
        public ArrayList<HashMap<String, Object>> items;

        public ArticleAdapter(Context context) {
            this.context = context;
        }

        public void setItems(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        public int getCount() {
            // Reports zero rows until flushDataList first calls setItems.
            return items == null ? 0 : items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each map must hold non-null values for nickname, is_love, is_comment, avator, images and
         * id, because their toString results are used directly. The other text fields are
         * concatenated with "", so a missing one shows as "null".
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.act_frag_fabu_list_item, null);
            }

            HashMap<String, Object> map = items.get(position);
            final ViewHolder holder = new ViewHolder(convertView);
            // Names of two or more characters are shown. An empty or one-character name, such as
            // "A", gets a fixed fallback label.
            if (map.get("nickname").toString().length() > 1) {
                holder.getNicknameText().setText("" + map.get("nickname"));
            } else {
                holder.getNicknameText().setText("玩家");
            }
            holder.getContentText().setText("" + map.get("content"));
            holder.getTdateText().setText("" + map.get("tdate"));
            holder.getNumLoveText().setText("" + map.get("num_love"));
            holder.getNumCommentText().setText("" + map.get("num_comment"));
            // Resets the manage controls every time, because a recycled row may still show them
            // from an earlier binding. Only delete is shown again, and only in manage mode.
            holder.getManageOkText().setVisibility(View.INVISIBLE);
            holder.getManageDelText().setVisibility(View.INVISIBLE);
            holder.getManageSyText().setVisibility(View.INVISIBLE);
            // Only the exact value "yes" selects the highlighted icon; any other value gets the
            // plain icon.
            if (map.get("is_love").toString().equals("yes")) {
                holder.getLoveIcon().setImageResource(R.drawable.icon_fabu_love_sel);
            } else {
                holder.getLoveIcon().setImageResource(R.drawable.icon_fabu_love);
            }
            if (map.get("is_comment").toString().equals("yes")) {
                holder.getCommentIcon().setImageResource(R.drawable.icon_fabu_comment_sel);
            } else {
                holder.getCommentIcon().setImageResource(R.drawable.icon_fabu_comment);
            }



            if (mtype.equals("manage")) {
                holder.getManageDelText().setVisibility(View.VISIBLE);

            }
            ImageLoader.withContext(ctx).load("" + map.get("avator").toString()).placeholder(R.drawable.member).
                    into(holder.getAvatorView());

            // Hides all nine cells first, so a recycled row does not keep images from the post it
            // showed before.
            holder.getImageView1().setVisibility(View.GONE);
            holder.getImageView2().setVisibility(View.GONE);
            holder.getImageView3().setVisibility(View.GONE);
            holder.getImageView21().setVisibility(View.GONE);
            holder.getImageView22().setVisibility(View.GONE);
            holder.getImageView23().setVisibility(View.GONE);
            holder.getImageView31().setVisibility(View.GONE);
            holder.getImageView32().setVisibility(View.GONE);
            holder.getImageView33().setVisibility(View.GONE);
            // A "|" marks several URLs. The split escapes the pipe, which is a regex alternation
            // character. Indexes 0–8 fill a 3×3 grid, and the second and third rows are made
            // visible when index 3 or 6 is reached. An index of 9 or more matches no branch and
            // goes into the first cell.
            if (map.get("images").toString().contains("|")) {
                holder.getImageList1().setVisibility(View.VISIBLE);
                String[] images = map.get("images").toString().split("\\|");
                for (int si = 0; si < images.length; si++) {
                    ImageView iveiew = holder.getImageView1();
                    if (si == 1) {
                        iveiew = holder.getImageView2();
                    } else if (si == 2) {
                        iveiew = holder.getImageView3();
                    } else if (si == 3) {
                        holder.getImageList2().setVisibility(View.VISIBLE);
                        iveiew = holder.getImageView21();
                    } else if (si == 4) {
                        iveiew = holder.getImageView22();
                    } else if (si == 5) {
                        iveiew = holder.getImageView23();
                    } else if (si == 6) {
                        holder.getImageList3().setVisibility(View.VISIBLE);
                        iveiew = holder.getImageView31();
                    } else if (si == 7) {
                        iveiew = holder.getImageView32();
                    } else if (si == 8) {
                        iveiew = holder.getImageView33();
                    }
                    iveiew.setVisibility(View.VISIBLE);
                    ImageLoader.withContext(ctx).load("" + images[si]).override(300, 300).into(iveiew);
                    LinearLayout.LayoutParams lparm = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Three square cells share the row width minus 14 px of spacing. For example,
                    // a 314 px row gives cells of (314 - 14) / 3 = 100 px. A row not laid out yet
                    // keeps the layout's cell size.
                    lparm.width = ((holder.getImageList1().getWidth()) - 14) / 3;
                    lparm.height = ((holder.getImageList1().getWidth()) - 14) / 3;
                    if (holder.getImageList1().getWidth() > 0) iveiew.setLayoutParams(lparm);
                }
            } else if (!map.get("images").toString().equals("")) {
                holder.getImageList1().setVisibility(View.VISIBLE);
                holder.getImageView1().setVisibility(View.VISIBLE);
                ImageLoader.withContext(ctx).load("" + map.get("images").toString()).override(300, 300).into(holder.getImageView1());
                holder.getImageView1().setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lparm = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lparm.width = ((holder.getImageList1().getWidth()) - 14) / 3;
                lparm.height = ((holder.getImageList1().getWidth()) - 14) / 3;
                if (holder.getImageList1().getWidth() > 0) holder.getImageView1().setLayoutParams(lparm);
            } else {
                holder.getImageList1().setVisibility(View.GONE);
            }

            // Tags store the row position, so the one shared clickListener can find the row's map
            // with Integer.parseInt on the tag.
            holder.getBtnGoLove().setTag(position);
            holder.getBtnGoComment().setTag(position);
            holder.getManageOkText().setTag(position);
            holder.getManageDelText().setTag(position);
            holder.getManageSyText().setTag(position);
            holder.getImageList1().setTag(position);
            holder.getImageList2().setTag(position);
            holder.getImageList3().setTag(position);
            holder.getBtnGoLove().setOnClickListener(clickListener);
            holder.getBtnGoComment().setOnClickListener(clickListener);
            holder.getManageOkText().setOnClickListener(clickListener);
            holder.getManageDelText().setOnClickListener(clickListener);
            holder.getManageSyText().setOnClickListener(clickListener);
            holder.getImageList1().setOnClickListener(clickListener);
            holder.getImageList2().setOnClickListener(clickListener);
            holder.getImageList3().setOnClickListener(clickListener);
            return convertView;
        }

        /**
         * One listener serves every row and dispatches on view id. Any view not matched by the
         * first three branches is handled as a like tap, which here means btn_go_love.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if(v.getId()==R.id.btn_go_comment){
                    int position = Integer.parseInt(v.getTag().toString());
                    String gid = "" + items.get(position).get("id").toString();
                    // Opens the comment sheet for this post's id.
                    show(gid);
                }else if (v.getId() == R.id.image_list1 || v.getId() == R.id.image_list2 || v.getId() == R.id.image_list3) {
                    int position = Integer.parseInt(v.getTag().toString());
                    ArrayList<String> arrayList = new ArrayList<>();
                    String images = items.get(position).get("images").toString();
                    String[] imageUrls = images.split("\\|");
                    if (imageUrls.length > 0) {
                        for (int i = 0; i < imageUrls.length; i++) {
                            arrayList.add("" + imageUrls[i]);
                        }
                        new ImagePreview(getActivity())
                                .setImageList(arrayList)
                                //是否显示下标指示器
                                .setShowIndicator(true)
                                //设置从哪个index位置开始预览图片
                                .setIndex(0)
                                .start();
                    }
                } else if (v.getId() == R.id.manage_ok || v.getId() == R.id.manage_del || v.getId() == R.id.manage_sy) {
                    // Changes the row before the server replies. Approve stores is_recommend 1 and
                    // delete removes the row. The remove-then-add at the same position puts the
                    // same map back, so the order does not change.
                    int position = Integer.parseInt(v.getTag().toString());
                    String gid = "" + items.get(position).get("id").toString();
                    HashMap<String, Object> map_m = items.get(position);
                    try {
                        JSONStringer jsonStringer = new JSONStringer();
                        jsonStringer.object();
                        jsonStringer.key("id").value(gid);
                        if (v.getId() == R.id.manage_ok) {
                            jsonStringer.key("is_recommend").value(1);
                            map_m.put("is_recommend", 1);
                            items.remove(position);
                            items.add(position, map_m);
                        } else if (v.getId() == R.id.manage_del) {
                            jsonStringer.key("type").value("del");
                            map_m.put("is_recommend", -1);
                            items.remove(position);
                        } else if (v.getId() == R.id.manage_sy) {
                            jsonStringer.key("is_recommend").value(2);
                            map_m.put("is_recommend", 2);
                            items.remove(position);
                            items.add(position, map_m);
                        }
                        jsonStringer.endObject();
                        mAdapter.notifyDataSetChanged();
                        // The toast appears only when result is "success". If the callback gets a
                        // null json, getString throws and the catch just prints the stack trace.
                        connectionManager.postJsonRequest(jsonStringer.toString(), "Article/manageit", new JsonCallback() {
                            @Override
                            public void onResponse(JsonMap json, Exception e) {
                                try {
                                    if (json.getString("result").equals("success")) {
                                        Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                    // The local change was shown when the row was tapped; the list
                                    // refreshes again once the server responds.
                                    mAdapter.notifyDataSetChanged();
                                } catch (Exception evv) {
                                    evv.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }

                } else {

                    // Sends only the post id. The row's is_love and num_love are not changed here,
                    // so the icon and count update only after a reload.
                    int position = Integer.parseInt(v.getTag().toString());
                    String gid = "" + items.get(position).get("id").toString();
                    try {
                        JSONStringer jsonStringer = new JSONStringer();
                        jsonStringer.object();
                        jsonStringer.key("tid").value(gid);
                        jsonStringer.endObject();
                        connectionManager.postJsonRequest(jsonStringer.toString(), "Article/loveit", new JsonCallback() {
                            @Override
                            public void onResponse(JsonMap json, Exception e) {
                                try {
                                    json.getString("success").equals("yes");
                                    Toast.makeText(context, json.getString("str"), Toast.LENGTH_SHORT).show();
                                } catch (Exception evv) {
                                    evv.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }
                }
            }
        };

        public class ViewHolder {

            private TextView nicknameView;
            private TextView contentText;
            private TextView tdateText;
            private TextView numLoveText;
            private TextView numCommentText;
            private TextView manageOkText;
            private TextView manageDelText;
            private TextView manageSyText;

            private LinearLayout btnGoLove;
            private LinearLayout btnGoComment;

            private LinearLayout imageList1;
            private LinearLayout imageList2;
            private LinearLayout imageList3;

            private ImageView avatorView;
            private ImageView loveIcon;
            private ImageView commentIcon;
            private ImageView imageView1;
            private ImageView imageView2;
            private ImageView imageView3;
            private ImageView imageView21;
            private ImageView imageView22;
            private ImageView imageView23;
            private ImageView imageView31;
            private ImageView imageView32;
            private ImageView imageView33;

            /**
             * Returns the holder kept in the view's tag, creating and storing one on the first
             * call for that view.
             */
            public ViewHolder getHolder(View view) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder == null) {
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                }
                return holder;
            }

            /**
             * Looks up every child once. Each id must exist in the row layout, or the matching
             * getter returns null.
             */
            public ViewHolder(View convertView) {
                this.avatorView = (ImageView) convertView.findViewById(R.id.avator);
                this.nicknameView = (TextView) convertView.findViewById(R.id.nickname);

                this.imageView1 = (ImageView) convertView.findViewById(R.id.image1);
                this.imageView2 = (ImageView) convertView.findViewById(R.id.image2);
                this.imageView3 = (ImageView) convertView.findViewById(R.id.image3);
                this.imageView21 = (ImageView) convertView.findViewById(R.id.image21);
                this.imageView22 = (ImageView) convertView.findViewById(R.id.image22);
                this.imageView23 = (ImageView) convertView.findViewById(R.id.image23);
                this.imageView31 = (ImageView) convertView.findViewById(R.id.image31);
                this.imageView32 = (ImageView) convertView.findViewById(R.id.image32);
                this.imageView33 = (ImageView) convertView.findViewById(R.id.image33);

                this.loveIcon = (ImageView) convertView.findViewById(R.id.icon_love);
                this.commentIcon = (ImageView) convertView.findViewById(R.id.icon_comment);
                this.contentText = (TextView) convertView.findViewById(R.id.content);
                this.tdateText = (TextView) convertView.findViewById(R.id.tdate);
                this.numLoveText = (TextView) convertView.findViewById(R.id.num_love);
                this.numCommentText = (TextView) convertView.findViewById(R.id.num_comment);
                this.btnGoLove = (LinearLayout) convertView.findViewById(R.id.btn_go_love);
                this.btnGoComment = (LinearLayout) convertView.findViewById(R.id.btn_go_comment);
                this.manageOkText = (TextView) convertView.findViewById(R.id.manage_ok);
                this.manageDelText = (TextView) convertView.findViewById(R.id.manage_del);
                this.manageSyText = (TextView) convertView.findViewById(R.id.manage_sy);

                this.imageList1 = (LinearLayout) convertView.findViewById(R.id.image_list1);
                this.imageList2 = (LinearLayout) convertView.findViewById(R.id.image_list2);
                this.imageList3 = (LinearLayout) convertView.findViewById(R.id.image_list3);


            }

            public TextView getNicknameText() {
                return nicknameView;
            }

            public TextView getContentText() {
                return contentText;
            }

            public TextView getTdateText() {
                return tdateText;
            }

            public TextView getNumLoveText() {
                return numLoveText;
            }

            public TextView getNumCommentText() {
                return numCommentText;
            }
            public TextView getManageOkText() {
                return manageOkText;
            }

            public TextView getManageDelText() {
                return manageDelText;
            }

            public TextView getManageSyText() {
                return manageSyText;
            }

            public ImageView getLoveIcon() {
                return loveIcon;
            }

            public ImageView getCommentIcon() {
                return commentIcon;
            }

            public ImageView getAvatorView() {
                return avatorView;
            }

            public ImageView getImageView1() {
                return imageView1;
            }
            public ImageView getImageView2() {
                return imageView2;
            }
            public ImageView getImageView3() {
                return imageView3;
            }
            public ImageView getImageView21() {
                return imageView21;
            }
            public ImageView getImageView22() {
                return imageView22;
            }
            public ImageView getImageView23() {
                return imageView23;
            }
            public ImageView getImageView31() {
                return imageView31;
            }
            public ImageView getImageView32() {
                return imageView32;
            }
            public ImageView getImageView33() {
                return imageView33;
            }
            public LinearLayout getImageList1() {
                return imageList1;
            }
            public LinearLayout getImageList2() {
                return imageList2;
            }
            public LinearLayout getImageList3() {
                return imageList3;
            }
            public LinearLayout getBtnGoLove() {
                return btnGoLove;
            }
            public LinearLayout getBtnGoComment() {
                return btnGoComment;
            }
        }
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        this.ctx = ctx;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        offset = 0;
        limit = 20;
        initDatas();
    }

    /**
     * Message 1 replaces dataList with the new page and stops the pull-to-refresh. Message 2
     * appends the page and stops load-more. For example, 20 shown rows plus a 20-row page gives
     * 40, and an empty page leaves the 20. When showList is false, nothing changes and no
     * indicator stops.
     */
    public void flushDataList(Message msg, boolean showList) {
        if (msg.what == 1 && showList) {
            dataList.clear();
            dataList.addAll(dataListTmp);
            mAdapter.setItems(dataList);
            mAdapter.notifyDataSetChanged();
            dataListTmp.clear();
            xRefreshView.stopRefresh();
        } else if (msg.what == 2 && showList) {
            if (dataListTmp.size() != 0) {
                dataList.addAll(dataListTmp);
                dataListTmp.clear();
                mAdapter.setItems(dataList);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setItems(dataList);
                mAdapter.notifyDataSetChanged();
            }
            xRefreshView.stopLoadMore();
        }
    }

    /**
     * Posts {limit, offset, mtype} to Article/getlist. The response, or a parse failure, always
     * ends in a message to the handler.
     */
    private void initDatas() {
        try {
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.object();
            jsonStringer.key("limit").value(limit);
            jsonStringer.key("offset").value(offset);
            jsonStringer.key("mtype").value(mtype);
            jsonStringer.endObject();
            connectionManager.postJsonRequest(jsonStringer.toString(), "Article/getlist", new JsonCallback() {
                @Override
                public void onResponse(JsonMap json, Exception e) {
                    try {
                        // The list is replaced by a new one from jsonListToMaps. If getList throws
                        // before that, dataListTmp stays empty, and a first-page flush then
                        // empties the visible list.
                        dataListTmp.clear();
                        dataListTmp = connectionManager.jsonListToMaps(json.getList("list"));
                        if (json.getString("is_manage").equals("yes")) {
                            mtype = "manage";
                        }
                    } catch (Exception ev) {
                        ev.printStackTrace();
                    }
                    // Reopens the gate before posting, so the handler flushes this response even
                    // if an earlier message already closed it.
                    flushPending = true;
                    if (offset == 0) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }


    /**
     * dismissInputDialog always sets the field to null, so a new dialog is built on every call and
     * its listener captures this call's b, fatherId and index. An index of -1 makes addComment
     * create a top-level comment.
     */
    private void initInputTextMsgDialog(final View view,
                                        final boolean b, final String fatherId,
                                        final int index) {
        dismissInputDialog();
        if (view != null) {
            //set the comment area at specific location.
            offsetY = view.getTop();
            scrollLocation(offsetY);
        }

        if (inputTextMsgDialog == null) {
            inputTextMsgDialog = new InputTextMsgDialog(ctx, R.style.dialog);
            inputTextMsgDialog.setmOnTextSendListener(new InputTextMsgDialog.OnTextSendListener() {
                @Override
                public void onTextSend(String msg) {
                    addComment(b, fatherId, index, msg);
                }

                @Override
                public void dismiss() {
                    //reset the comment area to initial state.
                    scrollLocation(-offsetY);
                }
            });
        }
        showInputTextMsgDialog();
    }

    /**
     * Catches failures such as the comment list not being built yet.
     */
    public void scrollLocation(int offset) {
        try {
            rv_dialog_lists.smoothScrollBy(0, offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads the first page of comments of comment_tid (the article list's page size), rebuilds
     * data from them and then shows the sheet.
     */
    private void initData() {
        try {

            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.object();
            jsonStringer.key("tid").value(comment_tid);
            jsonStringer.key("limit").value(limit);
            jsonStringer.key("offset").value(0);
            jsonStringer.endObject();

            connectionManager.postJsonRequest(jsonStringer.toString(), "Article/getcomment", new JsonCallback() {
                @Override
                public void onResponse(JsonMap json, Exception e) {
                    try {
                        ArrayList<HashMap<String, Object>> jsonlistmap = new ArrayList<>();
                        jsonlistmap = connectionManager.jsonListToMaps(json.getList("list"));
                        totalCount = json.getInt("totalCount");
                        data.clear();
                        for (int si = 0; si < jsonlistmap.size(); si++) {
                            HashMap<String, Object> map = jsonlistmap.get(si);
                            CommentItem ci = new CommentItem();
                            ci.setContent("" + map.get("content").toString());
                            // The time is the moment of loading, and floor, user id and like count
                            // all come from the loop index si. For example, the third comment gets
                            // floor "2" and like count 2.
                            ci.setTime(System.currentTimeMillis());
                            ci.setAvatar("" + map.get("avator").toString());
                            ci.setFloor("" + si);
                            ci.setUserId("UserId" + si);
                            ci.setLiked(0);
                            ci.setIndex(si);

                            ci.setLikeCount(si);
                            ci.setNickname("" + map.get("nickname").toString());
                            data.add(ci);
                        }
                        // The sheet is shown only after the list is rebuilt. If parsing throws,
                        // the sheet does not open.
                        if (bottomSheetAdapter != null){
                            bottomSheetAdapter.setNewData(data);
                            bottomSheetAdapter.notifyDataSetChanged();
                        }
                        bottomSheetDialog.show();
                    }catch(Exception ev){
                        ev.printStackTrace();
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the dialog if it is showing, cancels it and clears the field, so the next request
     * builds a fresh dialog.
     */
    private void dismissInputDialog() {
        if (inputTextMsgDialog != null) {
            if (inputTextMsgDialog.isShowing()) {
                inputTextMsgDialog.dismiss();
            }
            inputTextMsgDialog.cancel();
            inputTextMsgDialog = null;
        }
    }

    /**
     * Returns the full screen height in pixels, which is used as the peek height so the sheet
     * opens at its full size.
     */
    private int getWindowHeight() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return dm.heightPixels;
    }
    /**
     * Starts a new top-level comment: no anchor view and index -1.
     */
    private void onCommentEntryClick(View v) {
        initInputTextMsgDialog(null, false, null, -1);
    }
    /**
     * the comment of article
     */
    private void showSheetDialog() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.show();
            return;
        }
        View view = View.inflate(ctx, R.layout.dialog_bottomsheet, null);
        ImageView iv_close = (ImageView) view.findViewById(R.id.dialog_bottomsheet_iv_close);
        rv_dialog_lists = (RecyclerView) view.findViewById(R.id.dialog_bottomsheet_rv_lists);
        RelativeLayout rl_comment = (RelativeLayout) view.findViewById(R.id.rl_comment);
        iv_close.setOnClickListener(v -> onSheetCloseClick(v));
        rl_comment.setOnClickListener(v -> onCommentEntryClick(v));

        // The sheet adapter is given the same data list that initData and addComment change.
        bottomSheetAdapter = new CommentDialogSingleAdapter(this);
        bottomSheetAdapter.setNewData(data);
        rv_dialog_lists.setHasFixedSize(true);
        rv_dialog_lists.setLayoutManager(new LinearLayoutManager(ctx));
        rv_dialog_lists.setItemAnimator(new DefaultItemAnimator());
        bottomSheetAdapter.setLoadMoreView(new SimpleLoadMoreView());
        bottomSheetAdapter.setOnLoadMoreListener(this, rv_dialog_lists);
        rv_dialog_lists.setAdapter(bottomSheetAdapter);
        initListener();
        bottomSheetDialog = new BottomSheetDialog(ctx, R.style.dialog);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        // The behavior is read from the content view's parent, which exists only after
        // setContentView, so this must come after that call.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight(getWindowHeight());
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // A hidden sheet is put back to collapsed. While settling, a last slide offset of
                // -0.28 or lower dismisses the dialog. For example, a drag that reaches -0.3
                // before release closes it, while one that reaches -0.2 springs back.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (newState == BottomSheetBehavior.STATE_SETTLING) {
                    //sliding
                    if (slideOffset <= -0.28) {
                        bottomSheetDialog.dismiss();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Records the latest drag position (0 at collapsed, negative below it) for the
                // settling check above.
                ArticleListFragment.this.slideOffset = slideOffset;
            }
        });
    }
    private List<CommentItem> data = new ArrayList<>();
    private CommentDialogSingleAdapter bottomSheetAdapter;
    private BottomSheetDialog bottomSheetDialog;
    private RecyclerView rv_dialog_lists;
    /**
     * Last slide offset from onSlide; show resets it to 0 so a drag from an earlier opening cannot
     * dismiss the sheet right away.
     */
    private float slideOffset = 0;
    /**
     * Id of the post whose comments the sheet shows; set by show and sent with every comment
     * request.
     */
    private String comment_tid = "";
    private String content = "我听见你的声音，有种特别的感觉。让我不断想，不敢再忘记你。如果真的有一天，爱情理想会实现，我会加倍努力好好对你，永远不改变";
    /**
     * Total comment count for the current post, replaced by the server value in initData;
     * load-more stops once data reaches it.
     */
    private long totalCount = 30;
    /**
     * How far the comment list was scrolled when the input opened, so dismiss can scroll back by
     * the same amount.
     */
    private int offsetY;

    private void onSheetCloseClick(View v) {
        bottomSheetDialog.dismiss();
    }
    /**
     * Sends child taps in the sheet to onItemChildClick and closes the input dialog when the
     * keyboard hides.
     */
    private void initListener() {
        bottomSheetAdapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(adapter, view, position));
        if (this.mRecyclerViewUtil != null) {
            this.mRecyclerViewUtil.attach(rv_dialog_lists);
        }
        this.mKeyBoardListener = new KeyboardListener(this.getActivity(), new KeyboardListener.Callback() {
            @Override
            public void onKeyboardShown(int height) {
            }

            @Override
            public void onKeyboardHidden(int height) {
                ArticleListFragment.this.dismissInputDialog();
            }
        });
    }
    /**
     * Toggles a like on a top-level comment. For example, count 2 and liked 0 becomes 3 and 1;
     * tapping again gives 2 and 0. The refresh uses getIndex, which sort keeps equal to the
     * position.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        CommentItem commentItem = bottomSheetAdapter.getData().get(position);
        if (commentItem == null) {
            return;
        }
        if (view.getId() == R.id.ll_like) {
            commentItem.setLikeCount(commentItem.getLikeCount() + (commentItem.getLiked() == 0 ? +1 : -1));
            commentItem.setLiked(commentItem.getLiked() == 0 ? 1 : 0);
            data.set(position, commentItem);
            bottomSheetAdapter.notifyItemChanged(commentItem.getIndex());
        }
    }
    private InputTextMsgDialog inputTextMsgDialog;

    private KeyboardListener mKeyBoardListener;

    private RecyclerViewUtil mRecyclerViewUtil;

    /**
     * With index 0 or more, adds a local reply to that comment, refreshes the list and scrolls
     * after 100 ms so the new layout is in place. The last item is scrolled into view; any other
     * item has the next one placed half a list-height down. With index -1, inserts a new comment
     * at the top, posts it and renumbers.
     */
    private void addComment(boolean b, String fatherId, final int index, String msg) {
        if (index >= 0) {
            ReplyItem replyItem = new ReplyItem();
            CommentItem commentItem = bottomSheetAdapter.getData().get(index);
            replyItem.setReplyTo(fatherId);
            replyItem.setFlag(b ? 1 : 0);
            replyItem.setContent(msg);
            replyItem.setUserId("" + UserSession.instance.getAvatar());
            replyItem.setTime(System.currentTimeMillis());
            replyItem.setLiked(0);
            replyItem.setNickname("" + UserSession.instance.getNickname());
            replyItem.setParentId("" + commentItem.getReplies());
            commentItem.getReplies().add(replyItem);
            data.set(commentItem.getIndex(), commentItem);
            bottomSheetAdapter.notifyDataSetChanged();
            rv_dialog_lists.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayoutManager) rv_dialog_lists.getLayoutManager())
                            .scrollToPositionWithOffset(index == data.size() - 1 ? index : index + 1, index == data.size() - 1? Integer.MIN_VALUE : rv_dialog_lists.getHeight() / 2);
                }
            }, 100L);
        } else {
            CommentItem commentItem = new CommentItem();
            commentItem.setNickname("" + UserSession.instance.getNickname());
            // The floor is taken from the item count before the insert. For example, 5 items gives
            // floor "6".
            commentItem.setFloor("" + (bottomSheetAdapter.getItemCount() + 1));
            commentItem.setAvatar("" + UserSession.instance.getAvatar());
            commentItem.setTime(System.currentTimeMillis());
            commentItem.setContent(msg);
            commentItem.setLikeCount(0);
            commentItem.setReplies(new ArrayList<>());
            data.add(0, commentItem);
            postComment(msg);
            sort();
            rv_dialog_lists.scrollToPosition(0);
        }
    }

    /**
     * Posts the post id and text to Article/replyit. The response is ignored, since the comment is
     * already shown locally.
     */
    private void postComment(String msg) {
        try {
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.object();
            jsonStringer.key("tid").value(comment_tid);
            jsonStringer.key("msg").value(msg);
            jsonStringer.endObject();
            connectionManager.postJsonRequest(jsonStringer.toString(), "Article/replyit", new JsonCallback() {
                @Override
                public void onResponse(JsonMap json, Exception e) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }
    /**
     * Ends paging once the loaded count reaches totalCount. Otherwise it fetches nothing: it
     * renumbers the items and reports the load as complete.
     */
    @Override
    public void onLoadMoreRequested() {
        if (data.size() >= totalCount) {
            bottomSheetAdapter.loadMoreEnd(false);
            return;
        }
        this.sort();
        bottomSheetAdapter.loadMoreComplete();
    }

    /**
     * Keeps the order and sets each comment's index to its position, plus each reply's parent
     * index and own index. This must run after any insert at the front. For example, the old item
     * 0 becomes index 1, which the like handlers need to find it.
     */
    private void sort() {
        int count = this.data.size();

        for (int i = 0; i < count; i++) {
            CommentItem commentItem = this.data.get(i);
            commentItem.setIndex(i);
            List<ReplyItem> replyItems = commentItem.getReplies();
            if (replyItems != null && !replyItems.isEmpty()) {
                for (int j = 0, len = replyItems.size(); j < len; j++) {
                    ReplyItem replyItem = replyItems.get(j);
                    replyItem.setParentIndex(i);
                    replyItem.setIndex(j);
                }
            }
        }
        bottomSheetAdapter.notifyDataSetChanged();
    }
    private void showInputTextMsgDialog() {
        inputTextMsgDialog.show();
    }
    /**
     * Toggles a reply's like and writes the reply back through the parent and reply indices set by
     * sort, then refreshes only the parent row.
     */
    @Override
    public void onLikeClick(View v, ReplyItem replyItem, int position) {
        replyItem.setLikeCount(replyItem.getLikeCount() + (replyItem.getLiked() == 1 ? -1 : +1));
        replyItem.setLiked(replyItem.getLiked() == 1 ? 0 : 1);
        this.data.get(replyItem.getParentIndex()).getReplies()
                .set(replyItem.getIndex(), replyItem);
        this.bottomSheetAdapter.notifyItemChanged(replyItem.getParentIndex());
    }
    @Override
    public void onItemClick(View v, ReplyItem replyItem, int position) {

    }

    /**
     * Renumbers the items and refreshes the sheet.
     */
    @Override
    public void onMoreClick(View v, int position) {
        CommentItem commentItem = this.data.get(position);
        int itemCount = commentItem.getReplies().size();

        this.sort();
    }

    /**
     * Stores the post id, resets the slide offset and loads the comments; the sheet opens only
     * after they arrive.
     */
    public void show(String tid){
        this.comment_tid = tid;
        this.slideOffset = 0.0f;
        this.initData();
    }
}
