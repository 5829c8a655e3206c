/*
 * Pages bubble items into a RecyclerView of thumbnails and sends taps to the host fragment's
 * onBubbleClick. Each bind turns the item's file url into a full image URL. SVG files are
 * downloaded and parsed on a new thread and drawn back on the UI thread; other files go straight
 * to Glide. That URL is stored as the thumbnail's tag, which both filters out late SVG results for
 * recycled rows and tells the shared click listener what was tapped.
 */
package app.sticker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorratro.network_module.dtos.BubbleDTO;
import com.dorratro.network_module.dtos.QueryDTO;
import com.xinlan.imageeditlibrary.R;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pixplicity.sharp.Sharp;

import app.sticker.fragment.BubbleFragment;

import java.io.File;

public class BubbleAdapter extends PagedListAdapter<BubbleDTO, BubbleAdapter.BubbleViewHolder> {


    public BubbleFragment host;

    /**
     * One instance serves every row, so it relies on the view's tag, not on a position, to know
     * which bubble was tapped.
     */
    public BubbleClickListener clickListener = new BubbleClickListener();

    public BubbleAdapter(BubbleFragment host) {
        super(new DiffUtil.ItemCallback<BubbleDTO>() {
            @Override
            public boolean areContentsTheSame(BubbleDTO bubbleDTO, BubbleDTO t1) {
                // Requires description, file url and name to be non-null on the first item, since
                // equals is called on them.
                return bubbleDTO.getId() == t1.getId()
                        && bubbleDTO.getDescription().equals(t1.getDescription())
                        && bubbleDTO.getFile_url().equals(t1.getFile_url())
                        && bubbleDTO.getName().equals(t1.getName());
            }

            @Override
            public boolean areItemsTheSame(BubbleDTO bubbleDTO, BubbleDTO t1) {
                return bubbleDTO.getId() == t1.getId();
            }
        });
        new QueryDTO();
        this.host = host;
    }

    @Override
    public int getItemViewType(int position) {
        //总是只有一种
        return 1;
    }


    public class BubbleViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public BubbleViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img);
        }
    }

    @NonNull
    @Override
    public BubbleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the item the parent's layout
        // params and leaves attaching to RecyclerView. viewType is ignored because every row uses
        // this layout.
        View view = LayoutInflater.from(host.getContext()).inflate(R.layout.view_sticker_item, parent, false);
        BubbleViewHolder vh = new BubbleViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull BubbleAdapter.BubbleViewHolder holder, int position) {
        // getItem(position) may return null for a row that is not loaded yet; bubble is then
        // dereferenced without a check.
        BubbleDTO bubble = getItem(position);
        String url = bubble.getFile_url();
        String imageURL = "http://cdn.stickers.example/" + url;
        if (url.endsWith(".svg")) {
            // A thread is started on every bind.
            new Thread(() -> {
                //如果是svg
                try {
                    RequestBuilder<File> request = Glide.with(host).downloadOnly();
                    // The SVG comes from a different host prefix than imageURL, joined to url with
                    // no separator added. submit().get() blocks this worker thread until the file
                    // is downloaded.
                    request = request.load("http://files.stickers.example" + url);
                    Sharp svg = Sharp.loadFile(request.submit().get());
                    // Set on the UI thread, and only while the holder still shows this row.
                    holder.thumbnail.post(() -> {
                        if (imageURL.equals(holder.thumbnail.getTag())) svg.into(holder.thumbnail);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            Glide.with(host).load(imageURL).into(holder.thumbnail);
        }
        // The posted SVG check runs on the UI thread only after this method returns, so the tag is
        // already set when it compares. A later rebind overwrites the tag, and the stale SVG is
        // then skipped.
        holder.thumbnail.setTag(imageURL);
        holder.thumbnail.setOnClickListener(clickListener);
    }


    public final class BubbleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The cast requires the tag set in onBindViewHolder() to be a String.
            String url = (String) v.getTag();
            BubbleAdapter.this.host.onBubbleClick(url);
        }

    }


}
