/*
 * Stand-in for the support library's RecyclerView, which no registry here serves: only the members
 * that the app calls. The platform's GridView lays the item views out in the layout manager's
 * columns; each item view is made and bound by the adapter, and the item decorations' offsets
 * become its padding.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends GridView
{
    public static final int NO_POSITION = -1;

    private final List<ItemDecoration> itemDecorations = new ArrayList<ItemDecoration>();

    public RecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public abstract static class ViewHolder
    {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView)
        {
            this.itemView = itemView;
        }

        public final int getAdapterPosition()
        {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder>
    {
        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);
    }

    public abstract static class LayoutManager
    {
        int spanCount = 1;
    }

    public abstract static class ItemDecoration
    {
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent)
        {
            outRect.setEmpty();
        }
    }

    /**
     * Ignores the flag, unlike the support library, which keeps it for layout.
     */
    public void setHasFixedSize(boolean hasFixedSize)
    {
    }

    public void setLayoutManager(LayoutManager layoutManager)
    {
        setNumColumns(layoutManager.spanCount);
    }

    public void addItemDecoration(ItemDecoration decoration)
    {
        itemDecorations.add(decoration);
    }

    public <VH extends ViewHolder> void setAdapter(final Adapter<VH> adapter)
    {
        setAdapter(new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position)
            {
                return null;
            }

            @Override
            public long getItemId(int position)
            {
                return position;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent)
            {
                VH holder = convertView == null
                        ? adapter.onCreateViewHolder(parent, 0) : (VH) convertView.getTag();
                holder.itemView.setTag(holder);
                holder.position = position;
                adapter.onBindViewHolder(holder, position);

                Rect offsets = new Rect();
                Rect total = new Rect();

                for (ItemDecoration decoration : itemDecorations)
                {
                    decoration.getItemOffsets(offsets, position, RecyclerView.this);
                    total.left += offsets.left;
                    total.top += offsets.top;
                    total.right += offsets.right;
                    total.bottom += offsets.bottom;
                }

                // Decoration offsets replace the item view's own padding here; the support library
                // instead keeps them as insets around the view and leaves its padding alone.
                holder.itemView.setPadding(total.left, total.top, total.right, total.bottom);
                return holder.itemView;
            }
        });
    }
}
