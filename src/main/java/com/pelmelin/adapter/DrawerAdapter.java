/*
 * Supplies a fixed six-row navigation list to a RecyclerView. The constructor resolves six titles
 * and six drawable ids from the activity, the view holder sizes each row with PreferenceManager
 * helpers, and binding pairs titles[position] with icons[position]. Clicks go through one static
 * listener shared by all instances, so whichever caller last set it receives every tapped
 * position.
 */
package com.pelmelin.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.utils.PreferenceManager;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {

    /**
     * Parallel arrays where index i of titles and icons describe the same row; getItemCount reads
     * only titles, so both must keep the same length and order.
     */
    String[] titles;
    int[] icons;
    /**
     * Static and null until set, so taps made before a listener is registered are ignored.
     */
    public static OnItemClickListener clickListener;

    public static void setClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public DrawerAdapter(Activity a){
        titles=new String[]{a.getString(R.string.DASHBOARD),a.getString(R.string.notifications),a.getString(R.string.favouriteList),a.getString(R.string.blockedList),a.getString(R.string.rateUs),a.getString(R.string.shareApp)};
        icons=new int[]{R.drawable.home,R.drawable.notification,R.drawable.favourite,R.drawable.block,R.drawable.rate,R.drawable.share};
    }


    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item,parent,false);
        DrawerViewHolder vh=new DrawerViewHolder(view);
        return vh;
    }

    class DrawerViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;
        public LinearLayout container;

        public DrawerViewHolder(View v) {
            super(v);
            icon= (ImageView) v.findViewById(R.id.imgItemIcon);
            title= (TextView) v.findViewById(R.id.txtItemName);
            container=(LinearLayout)v.findViewById(R.id.listItemLinear);
            title.setTypeface(PreferenceManager.lightFont);
            // The cast requires the icon's parent in drawer_list_item to be a LinearLayout; the
            // icon becomes a square of scaled size 40.
            LinearLayout.LayoutParams linearLayoutParams=(LinearLayout.LayoutParams) icon.getLayoutParams();
            linearLayoutParams.width=PreferenceManager.scaleHeight(40);
            linearLayoutParams.height=PreferenceManager.scaleHeight(40);

            // The container is read as RecyclerView.LayoutParams, which matches only when it is
            // the row's root view.
            RecyclerView.LayoutParams params=(RecyclerView.LayoutParams) container.getLayoutParams();
            params.topMargin=PreferenceManager.scaleHeight(15);
            params.bottomMargin=PreferenceManager.scaleHeight(15);

            // Pixel units keep the scaled value from being multiplied by display density again.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.scaleHeightFloat(30));


        }
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }


    @Override
    public void onBindViewHolder(final DrawerViewHolder holder, final int position) {
        holder.title.setText(titles[position]);
        holder.icon.setBackgroundResource(icons[position]);
        // Each bind attaches a fresh listener that captures this bind's position, replacing the
        // one a recycled row carried.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
    }


}
