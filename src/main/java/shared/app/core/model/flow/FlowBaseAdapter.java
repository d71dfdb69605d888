package shared.app.core.model.flow;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a flow layout: how many, the view of each, and a change notice to its observers.
 */
public abstract class FlowBaseAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer) {
        // DataSetObservable throws IllegalStateException if this observer is already registered,
        // and unregister throws if it is not.
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        // Calls onChanged on every registered observer, in the caller's thread.
        observable.notifyChanged();
    }
}
