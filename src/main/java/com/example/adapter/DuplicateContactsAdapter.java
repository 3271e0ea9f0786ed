/*
 * Drives an expandable list in which each group name in groups keys a list of
 * DuplicateContactsData in childrenByGroup, and each child row shows one contact with its
 * duplicates, a picture and a checkbox. Tapping a child's checkbox or name area flips that item's
 * checked flag and calls checkListener, which recounts that group's checked children into
 * checkedCounts, writes the total onto the activity's merge button and calls notifyDataSetChanged
 * so every group header is rebound with its "checked/total" text. checkListener is rebuilt on each
 * getGroupView call, so the one in use comes from the latest bound group row. The info icon hands
 * a child to DuplicateContactDetailActivity as Gson JSON along with its group and child positions.
 */
package com.example.adapter;

import com.andexert.library.RippleView;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.object.DuplicateContactsData;
import com.example.util.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.DuplicateContactDetailActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.DuplicateContactsActivity;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;
import com.pelmelin.utils.LetterTileProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DuplicateContactsAdapter extends BaseExpandableListAdapter {

    /**
     * Group titles in display order; each must also be a key of childrenByGroup, since every
     * lookup goes through groups[groupPosition].
     */
    String[] groups;
    /**
     * Header icons indexed by group position; only positions 0 to 2 get one, as guarded in
     * getGroupView.
     */
    final int[] groupIcons = new int[] {
            R.drawable.duplicatecontacts,
            R.drawable.call,
            R.drawable.similarnames
    };
    /**
     * Pixel size read once from R.dimen.letter_tile_size and used as both width and height of
     * generated letter tiles.
     */
    int tileSize;
    /**
     * Assigned in getGroupView and called by the child click handlers with the group position of
     * the toggled child.
     */
    public OnItemCheckedListener checkListener;
    /**
     * Checked children per group for the first three groups; each entry starts at zero and is
     * recomputed only when a child of that group is toggled.
     */
    int[] checkedCounts = new int[3];
    public HashMap<String, ArrayList<DuplicateContactsData>> childrenByGroup;
    DuplicateContactsActivity activity;

    public interface OnItemCheckedListener {
        public void onItemChecked(int position);
    }

    /**
     * Keeps the given array and map by reference, so later changes to the map show up on the next
     * notifyDataSetChanged.
     */
    public DuplicateContactsAdapter(DuplicateContactsActivity context, String[] groupNames,
                                    HashMap<String,ArrayList<DuplicateContactsData>> duplicateContactsDataList) {
        this.groups = groupNames;
        this.childrenByGroup = duplicateContactsDataList;
        this.activity = context;
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group name with no entry in the map makes get return null, and size then throws a
        // NullPointerException.
        return childrenByGroup.get(groups[groupPosition]).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Rows are bound straight from groups and childrenByGroup, so the item accessors return
        // null, all ids are zero and hasStableIds reports false.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        final GroupViewHolder holder;
        // A recycled row brings its holder in its tag, so findViewById runs only once per inflated
        // row.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.duplicate_list_group_item, parent, false);
            holder = new GroupViewHolder();
            holder.iconImage = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.groupTitle = (TextView) convertView.findViewById(R.id.txtGroupTitle);
            holder.contactsCountText = (TextView) convertView.findViewById(R.id.txtContactsCount);
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);
            convertView.setTag(holder);

        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.groupTitle.setText(groups[groupPosition]);
        // Shows checked over total, e.g. 2 of 5 children checked gives "2/5".
        holder.contactsCountText.setText(checkedCounts[groupPosition] + "/"
                + childrenByGroup.get(groups[groupPosition]).size());

        // Replaced on every header bind and captures this call's holder, so child clicks reach
        // whichever instance was made last.
        checkListener = new OnItemCheckedListener() {
            @Override
            public void onItemChecked(int index) {
                // Recounts the checked children of the group at index
                Log.d("Duplicate Contacts::", "Checked changed:Listener called::::;" + index);
                // Reset and recounted from the items' isChecked flags, so repeated toggles cannot
                // make the count drift.
                checkedCounts[index] = 0;
                for (int i = 0; i < childrenByGroup.get(groups[index]).size(); i++) {
                    if (childrenByGroup.get(groups[index]).get(i).isChecked()) {
                        checkedCounts[index]++;
                    }
                }
                holder.contactsCountText.setText(checkedCounts[index] + "/"
                        + childrenByGroup.get(groups[index]).size());
                // Sums the three group counts; e.g. 2, 0 and 1 checked give the label "Merge (3)".
                int totalSelectedContacts = checkedCounts[0] + checkedCounts[1] + checkedCounts[2];
                activity.mergeButton.setText("Merge ("+totalSelectedContacts +")");
                Log.d("Duplicate Contacts::", "Checked changed:Listener called::11::;" + checkedCounts[0]);
                Log.d("Duplicate Contacts::", "Checked changed:Listener called:::22:;" + checkedCounts[1]);
                Log.d("Duplicate Contacts::", "Checked changed:Listener called:::33:;" + checkedCounts[2]);
                // Rebinds all visible rows so every header reads its count from checkedCounts, not
                // only the one held by this listener.
                notifyDataSetChanged();
            }
        };
        // Keeps the index within the three-entry groupIcons array.
        if (groupPosition <= 2) {
            holder.iconImage.setImageResource(groupIcons[groupPosition]);
        }
        // Both backgrounds are set explicitly because rows are recycled between expanded and
        // collapsed groups.
        if(isExpanded){
            holder.groupLayout.setBackgroundResource(R.color.dim_white);
        }else{
            holder.groupLayout.setBackgroundResource(R.color.white);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.duplicate_list_sub_item, parent, false);
            holder = new ChildViewHolder();
            holder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.chkContact);
            holder.profileImage = (RoundedImageView) convertView.findViewById(R.id.imgProfile);
            holder.infoButton = (ImageView) convertView.findViewById(R.id.imgInfo);
            holder.userNameText = (TextView) convertView.findViewById(R.id.txtUserName);
            holder.duplicateNamesText = (TextView) convertView.findViewById(R.id.txtDuplicateNames);
            holder.mainLayout = (RippleView) convertView.findViewById(R.id.mainLayout);
            holder.userNamesLayout = (RelativeLayout) convertView.findViewById(R.id.userNamesLayout);
            holder.userNameText.setSingleLine();
            holder.duplicateNamesText.setSingleLine();
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        DuplicateContactsData duplicateContactsData = childrenByGroup.get(groups[groupPosition]).get(childPosition);
        holder.userNameText.setText(""+ duplicateContactsData.getUserName());

        // Group 0 shows how many duplicates the item has; other groups show their names joined by
        // commas, skipping null names, e.g. "Ann", null, "Bob" gives "Ann,Bob".
        String duplicateNames = "";
        if(groupPosition != 0 ) {
            for (int i = 0; i < duplicateContactsData.getDuplicateContacts().size(); i++) {
                if (duplicateContactsData.getDuplicateContacts().get(i).getName() != null) {
                    if (i > 0) {
                        duplicateNames = duplicateNames + "," + duplicateContactsData.getDuplicateContacts().get(i).getName();
                    } else {
                        duplicateNames = duplicateContactsData.getDuplicateContacts().get(i).getName();
                    }
                }
            }
            holder.duplicateNamesText.setText(duplicateNames);
        }else{
            holder.duplicateNamesText.setText(duplicateContactsData.getDuplicateContacts().size()+" Contacts");
        }

        // Picture source order is profile URI, then profile URL, then a generated letter tile;
        // null and empty strings both count as absent.
        if (childrenByGroup.get(groups[groupPosition]).get(childPosition).getUserProfilePicUri() != null
                && !childrenByGroup.get(groups[groupPosition]).get(childPosition).getUserProfilePicUri().equals("")) {
            Glide.with(this.activity).load(childrenByGroup.get(groups[groupPosition]).get(childPosition).getUserProfilePicUri()).into(holder.profileImage);
        } else if (childrenByGroup.get(groups[groupPosition]).get(childPosition).getUserProfilePicUrl() != null
                && !childrenByGroup.get(groups[groupPosition]).get(childPosition).getUserProfilePicUrl().equals("")){
            Glide.with(this.activity).load(childrenByGroup.get(groups[groupPosition]).get(childPosition).getUserProfilePicUrl()).into(holder.profileImage);
        } else{
            // Splits on single spaces, e.g. "John Smith" gives the tile "JS" and "John" gives "J";
            // a name made only of spaces splits into no parts and gets the default picture.
            String[] parts = childrenByGroup.get(groups[groupPosition]).get(childPosition).getUserName().split(" ");
            if (parts.length > 0) {
                try {
                    LetterTileProvider tileProvider = new LetterTileProvider(activity);
                    Bitmap letterTile;
                    if (parts.length >= 2 && parts[0].length() > 0 && parts[1].length() > 0) {
                        letterTile = tileProvider.getLetterTile(String.valueOf(parts[0].charAt(0)) + String.valueOf(parts[1].charAt(0)), childPosition + "", tileSize, tileSize);
                    } else if (parts[0] != null && parts[0].length() > 0) {
                        letterTile = tileProvider.getLetterTile(String.valueOf(parts[0].charAt(0)), childPosition + "", tileSize, tileSize);
                    } else if (parts[1] != null && parts[1].length() > 0) {
                        parts[1].replaceAll(" ", "");
                        // Reached when the first part is empty, as for " Ann", which splits into
                        // "" and "Ann" and gives the tile "A".
                        letterTile = tileProvider.getLetterTile(String.valueOf(parts[1].charAt(0)), childPosition + "", tileSize, tileSize);
                    } else {
                        letterTile = tileProvider.getLetterTile("##", childPosition + "", tileSize, tileSize);
                    }
                    holder.profileImage.setImageBitmap(letterTile);
                }catch (Exception e) {
                    // Any failure while building the tile is printed and the view keeps its
                    // previous image.
                    e.printStackTrace();
                }
            }else{
                holder.profileImage.setImageResource(R.drawable.userdefault);
            }
        }

        // Final copy so the click listeners below can reach this row's checkbox.
        final ChildViewHolder childViewHolder = holder;
        // Set from the model on every bind, since a recycled row may carry another child's state;
        // setChecked does not fire the click listeners below.
        holder.checkBox.setChecked(childrenByGroup.get(groups[groupPosition]).get(childPosition).isChecked());
        // Listeners are attached anew on each bind so their captured positions match the child now
        // shown in this row.
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                Type itemType = new TypeToken<DuplicateContactsData>(){}.getType();
                // Serializes the whole item with Gson; the detail screen receives it as the "data"
                // string extra.
                String strDuplicateData = gson.toJson(childrenByGroup.get(groups[groupPosition]).get(childPosition), itemType);

                Intent intent = new Intent(activity, DuplicateContactDetailActivity.class);
                intent.putExtra("data", strDuplicateData);
                intent.putExtra("groupPosition", groupPosition);
                intent.putExtra("childPosition", childPosition);
                activity.startActivity(intent);
            }
        });

        holder.userNamesLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.d("Duplicate Contacts::", "Checked changed:::;" + !childrenByGroup.get(groups[groupPosition]).get(childPosition).isChecked());
                Log.d("Duplicate Contacts::", "Checked changed::positoins:;" + groupPosition +"::"+childPosition);
                // Flips the model first, then copies it onto the checkbox so both agree.
                childrenByGroup.get(groups[groupPosition]).get(childPosition)
                        .setChecked(!childrenByGroup.get(groups[groupPosition]).get(childPosition).isChecked());
                childViewHolder.checkBox.setChecked(childrenByGroup.get(groups[groupPosition]).get(childPosition).isChecked());
                if (checkListener != null){
                    checkListener.onItemChecked(groupPosition);}

            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The checkbox has already toggled itself on click; flipping the model and writing
                // it back keeps the two equal.
                childrenByGroup.get(groups[groupPosition]).get(childPosition)
                        .setChecked(!childrenByGroup.get(groups[groupPosition]).get(childPosition).isChecked());
                childViewHolder.checkBox.setChecked(childrenByGroup.get(groups[groupPosition]).get(childPosition).isChecked());

                if (checkListener != null){
                    checkListener.onItemChecked(groupPosition);}
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as list items; taps are handled by the row's own click
        // listeners instead.
        return false;
    }
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    class ChildViewHolder {
        RippleView mainLayout;
        RelativeLayout userNamesLayout;

        AppCompatCheckBox checkBox;
        RoundedImageView profileImage;
        TextView userNameText;
        TextView duplicateNamesText;
        ImageView infoButton;
    }

    class GroupViewHolder {
        ImageView iconImage;
        TextView groupTitle;
        TextView contactsCountText;
        LinearLayout groupLayout;
    }
}
