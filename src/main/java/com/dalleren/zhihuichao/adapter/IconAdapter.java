/*
 * Shows selectable icons whose source is chosen by the type given at construction. The source is
 * either a fixed icon array from AppConfig, the app's place list, or a supplied list of terminals
 * with a parallel list of names. getItemCount and onBindViewHolder switch on the same type, so
 * count and binding read the same source. Each bound row stores its position as the view's tag,
 * and the click listener attached in onCreateViewHolder reads that tag to report the chosen index.
 */
package com.dalleren.zhihuichao.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.List;

public class IconAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    /**
     * Selects the data source and is fixed at construction.
     */
    private int type;
    private List<TerminalModel> terminalModels;
    private List<String> names;
    private OnItemListener onItemListener;

    /**
     * This constructor leaves terminalModels and names null, so it suits every type except 7.
     */
    public IconAdapter(int type) {
        this.type = type;
    }

    /**
     * For type 7, names must hold at least as many entries as terminalModels, because both are
     * read by the same position.
     */
    public IconAdapter(int type, List<TerminalModel> terminalModels, List<String> names) {
        this.type = type;
        this.terminalModels = terminalModels;
        this.names = names;
    }

    @Override
    public int getItemCount() {
        switch (type) {
            case 0:
                return AppConfig.areaIcons.length;
            case 1:
                return AppConfig.areaBGIcons.length;
            case 2:
            // Types 2 and 4 both use the second device icon array.
            case 4:
                return AppConfig.deviceIcons1.length;
            case 3:
                return AppConfig.sceneIcons.length;
            case 5:
                // Type 5 counts places; a null place list gives zero rows.
                return MainApplication.getInstance().placeModels != null ? MainApplication.getInstance().placeModels.size() : 0;
            case 6:
                return AppConfig.infraredIcons1.length;
            case 7:
                return terminalModels.size();
            // Unknown types report zero rows.
            default:
                return 0;
        }
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // This tag is what the click listener reports, so it is refreshed on every bind.
        holder.itemView.setTag(position);
        //ImageViews
        ImageView icon_iv = (ImageView) holder.getChildView(R.id.icon_imageView);
        //TextViews
        TextView name_tv = (TextView) holder.getChildView(R.id.name_tv);
        //ImageViews
        ImageView iv_bg = (ImageView) holder.getChildView(R.id.iv_bg);

        switch (type) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 6:
                // The inner switch only picks the array; all five types then show the icon view
                // alone.
                switch (type) {
                    case 0:
                        icon_iv.setImageResource(AppConfig.areaIcons[position]);
                        break;
                    case 2:
                        icon_iv.setImageResource(AppConfig.deviceIcons1[position]);
                        break;
                    case 3:
                        icon_iv.setImageResource(AppConfig.sceneIcons[position]);
                        break;
                    case 4:
                        icon_iv.setImageResource(AppConfig.deviceIcons1[position]);
                        break;
                    case 6:
                        icon_iv.setImageResource(AppConfig.infraredIcons1[position]);
                        break;
                }
                icon_iv.setVisibility(View.VISIBLE);
                name_tv.setVisibility(View.GONE);
                iv_bg.setVisibility(View.GONE);
                break;
            case 1:
                // Area backgrounds are set as the background of iv_bg, not as the icon image.
                iv_bg.setBackgroundResource(AppConfig.areaBGIcons[position]);
                icon_iv.setVisibility(View.GONE);
                name_tv.setVisibility(View.GONE);
                iv_bg.setVisibility(View.VISIBLE);
                break;
            // Reached by type 5 and by any type without its own case. It shows a place's name and
            // icon, using area icon 11 when the place has no Picture. A non-numeric Picture or an
            // out-of-range index is caught and printed, and the icon is left unchanged.
            default:
                icon_iv.setVisibility(View.VISIBLE);
                name_tv.setVisibility(View.VISIBLE);
                iv_bg.setVisibility(View.GONE);
                try {
                    PlaceModel placeModel = MainApplication.getInstance().placeModels.get(position);
                    name_tv.setText(placeModel.PlaceName);
                    if (TextUtils.isEmpty(placeModel.Picture)) {
                        icon_iv.setImageResource(AppConfig.areaIcons[11]);
                    } else {
                        icon_iv.setImageResource(AppConfig.areaIcons[Integer.valueOf(placeModel.Picture)]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 7:
                icon_iv.setVisibility(View.VISIBLE);
                name_tv.setVisibility(View.VISIBLE);
                iv_bg.setVisibility(View.GONE);
                try {
                    TerminalModel terminalModel = terminalModels.get(position);
                    // The label is the terminal name followed by its parallel name in brackets,
                    // e.g. "Lamp(Hall)".
                    name_tv.setText(terminalModel.TerminalName+ "("+ names.get(position)+")");
                    if (TextUtils.isEmpty(terminalModel.OnPicture)) {
                        // An empty OnPicture uses the first device icon. A bad value is caught and
                        // printed.
                        icon_iv.setImageResource(AppConfig.deviceIcons[0]);
                    } else {
                        icon_iv.setImageResource(AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.icon_item_rel, parent, false);
        // The listener is attached once per created view rather than on each bind. Because it
        // reads the tag, a reused view reports its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null) {
                    onItemListener.onItemClick((Integer) v.getTag());
                }
            }
        });
        return new RecyclerViewHolder(view);
    }
}
