/*
 * Fills each more-apps row from its Items entry: the title goes into app_title, Picasso loads the
 * icon link into app_icon in the background, and a tap starts an ACTION_VIEW intent on the entry's
 * URL.
 */
package com.ralvovo.fakegpsgo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvovo.fakegpsgo.R;
import com.ralvovo.fakegpsgo.utils.Items;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A row per app: its icon and title; tapping the row opens the app's URL.
 */
public class MoreAppListAdapter extends ArrayAdapter<Items> {

    public MoreAppListAdapter(Context context, List<Items> items) {
        super(context, R.layout.moreapp_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.moreapp_item, parent, false);
        }
        final Items item = getItem(position);
        ((TextView) convertView.findViewById(R.id.app_title)).setText(item.getTitle());
        Picasso.with(getContext()).load(item.getIcon()).into((ImageView) convertView.findViewById(R.id.app_icon));
        // Set on every bind rather than once per row, so a recycled row opens the URL of the item
        // it shows now, not of the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
            }
        });
        return convertView;
    }
}
