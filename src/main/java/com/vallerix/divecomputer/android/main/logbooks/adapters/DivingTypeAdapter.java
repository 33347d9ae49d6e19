/*
 * Lays out diving types in a staggered grid, drawing known types as picture tiles and any others
 * as text tags. setTypes counts how many leading entries are known types in the fixed order of the
 * two name tables. That count, normalCount, decides both the view type from getItemViewType and
 * the branch taken when binding. A known name may match in English or Korean at the same index,
 * and that index also picks the tile picture from DivingTypeActivity.typeImageIds.
 */
package com.vallerix.divecomputer.android.main.logbooks.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.main.logbooks.DivingTypeActivity;
import com.vallerix.divecomputer.android.main.logbooks.customviews.DivingTypeItemView;

import java.util.ArrayList;

public class DivingTypeAdapter extends RecyclerView.Adapter<DivingTypeAdapter.DivingTypeHolder>
{

    public ArrayList<String> types;
    /**
     * Number of leading entries drawn as picture tiles. Every later entry is drawn as a text tag.
     */
    public int normalCount;
    public int backgroundColor;
    public int textColor;

    /**
     * The two tables are parallel: index i names the same type in both, and the same index selects
     * the tile picture.
     */
    public static final String[] englishTypeNames = {"Normal", "Free", "Drift", "DEEP", "Ice", "Night", "Reef", "Wreck"};
    public static final String[] koreanTypeNames = {"평범", "프리", "드리프트", "깊은", "아이스", "나이트", "암초", "난파선"};

    public class DivingTypeHolder extends RecyclerView.ViewHolder{

        public DivingTypeHolder(View itemView) {
            super(itemView);
        }
    }

    public DivingTypeAdapter(Context context, ArrayList<String> types)
    {
        this.backgroundColor = ContextCompat.getColor(context, R.color.background_color);
        this.textColor = ContextCompat.getColor(context, R.color.clickable_text);
        setTypes(types);
    }

    public void setTypes(ArrayList<String> types)
    {
        this.types = types;
        // For a null list, normalCount keeps its previous value. That does not matter while
        // getItemCount returns 0.
        if (types != null)
        {
            int i = 0;
            int j = 0;
            // count the leading items that are known types in their fixed order
            while (i < this.types.size())
            {
                if(j<englishTypeNames.length&&(this.types.get(i).equals(englishTypeNames[j])||this.types.get(i).equals(koreanTypeNames[j]))){
                    j++;
                    i++;
                }else if(j==englishTypeNames.length)break;
                else
                    j++;
            }
            this.normalCount = i;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        if (types == null) return 0;
        return types.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        if (position < normalCount) return 0;
        else
            return 1;
    }

    @Override
    public DivingTypeHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Views are built in code rather than inflated. Each takes the full width of its column,
        // wraps its content height, and gets a 2-pixel margin on every side.
        StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        View child;
        if (viewType == 0)
        {
            DivingTypeItemView itemView = new DivingTypeItemView(parent.getContext());
            itemView.setCheckable(false);
            child = itemView;
        } else
        {
            child = new TextView(parent.getContext());
            child.setBackgroundColor(backgroundColor);
            child.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            ((TextView) child).setTextColor(textColor);
        }
        lp.setMargins(2, 2, 2, 2);
        child.setLayoutParams(lp);
        DivingTypeHolder holder = new DivingTypeHolder(child);
        return holder;
    }

    @Override
    public void onBindViewHolder(DivingTypeHolder holder, int position)
    {
        if (position < normalCount)
        {
            DivingTypeItemView item = (DivingTypeItemView) holder.itemView;
            String type = types.get(position);
            int imgId = -1;
            // Searches again for the name's index to get its picture. Positions below normalCount
            // matched a table entry in setTypes, so the search finds one as long as the list is
            // unchanged since then.
            for (int i = 0; i < englishTypeNames.length; i++)
            {
                if (type.equals(englishTypeNames[i])||type.equals(koreanTypeNames[i]))
                {
                    imgId = DivingTypeActivity.typeImageIds[i];
                    break;
                }
            }
            item.setBackgroundResource(imgId);
            item.setText(types.get(position));
        }
        else
        {
            TextView item = (TextView) holder.itemView;
            // Other types show as a hashtag, so Custom becomes #Custom.
            item.setText(StringUtil.newBuilder("#").append(types.get(position)).toString());

        }
    }
}
