package core.common.base.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

/**
 * Row holder of a list adapter: inflates the row once, keeps itself as the row's tag and caches
 * the views looked up in it.
 */
public class ViewHolderHelper {
    public final View view;
    private final SparseArray<View> views = new SparseArray<>();

    private ViewHolderHelper(View view) {
        this.view = view;
        view.setTag(this);
    }

    public static ViewHolderHelper get(View convertView, Context context, int layoutRes) {
        // A recycled row is reused only when its tag is a holder; otherwise a fresh row is
        // inflated.
        if (convertView != null && convertView.getTag() instanceof ViewHolderHelper) {
            return (ViewHolderHelper) convertView.getTag();
        }
        // Inflated without a parent, so layout params on the layout's root are not applied.
        return new ViewHolderHelper(View.inflate(context, layoutRes, null));
    }

    public <T> T getView(int id, Class<T> type) {
        View found = views.get(id);
        // A null result is put in the cache too, so a missing id is looked up again on every call.
        if (found == null) {
            found = view.findViewById(id);
            views.put(id, found);
        }
        // Throws ClassCastException when the view is not of the asked type.
        return type.cast(found);
    }
}
