/*
 * Lists plain keyword strings, one text row each, using a ViewHolder kept in the row's tag so a
 * recycled row only needs its text replaced.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PartsKeywordAdapter extends BaseListAdapter {

    private ArrayList<String> keywords;

    public PartsKeywordAdapter(Context context, List items) {
        super(context, items);
        // The cast needs an ArrayList of strings; any other List type throws ClassCastException
        // here.
        this.keywords = (ArrayList<String>) items;
    }

    private void bindKeyword(ViewHolder viewHolder, String item){

        viewHolder.keywordText.setText(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_acty_parts_search_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The keyword at the same position replaces whatever text the recycled row held.
        bindKeyword(viewHolder, keywords.get(position));
        return convertView;
    }

    private class ViewHolder{

        private TextView keywordText;
        private ViewHolder(View view){

            keywordText = view.findViewById(R.id.view_item_popwindow_list_item);
        }
    }
}
