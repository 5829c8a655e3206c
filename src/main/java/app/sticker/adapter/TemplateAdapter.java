/*
 * Pages template items into a RecyclerView of thumbnails and hands a tapped template to the host
 * fragment's applyTemplate. Each bind builds an image URL from the item's file url. SVG files are
 * downloaded and parsed on a new thread and drawn back on the UI thread; other files go to Glide.
 * The template object is stored as the thumbnail's tag, which filters out late SVG results for
 * recycled rows and is what the shared click listener passes on.
 */
package app.sticker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorratro.network_module.dtos.QueryDTO;
import com.dorratro.network_module.dtos.TemplateDTO;
import com.xinlan.imageeditlibrary.R;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pixplicity.sharp.Sharp;

import app.editimage.fragment.TemplateFragment;

import java.io.File;

public class TemplateAdapter extends PagedListAdapter<TemplateDTO, TemplateAdapter.TemplateViewHolder> {


    public TemplateFragment host;
    /**
     * A single listener instance serves every row, using the view's tag rather than a position.
     */
    public TemplateClickListener clickListener = new TemplateClickListener();

    public TemplateAdapter(TemplateFragment host) {
        super(new DiffUtil.ItemCallback<TemplateDTO>() {
            @Override
            public boolean areContentsTheSame(TemplateDTO stickerDTO, TemplateDTO t1) {
                // Description is not compared, and shapes are compared only by count. A template
                // with the same id, size and shape count but edited shapes counts as unchanged and
                // is not rebound. File url and name must be non-null on the first item, since
                // equals is called on them.
                return stickerDTO.getId() == t1.getId()
                        && stickerDTO.getFile_url().equals(t1.getFile_url())
                        && stickerDTO.getName().equals(t1.getName())
                        && stickerDTO.getHeight() == t1.getHeight()
                        && stickerDTO.getWidth() == t1.getWidth()
                        && stickerDTO.getShapes().size() == t1.getShapes().size();
            }

            @Override
            public boolean areItemsTheSame(TemplateDTO stickerDTO, TemplateDTO t1) {
                // The id alone marks two entries as the same row, so changed fields update the row
                // in place.
                return stickerDTO.getId() == t1.getId();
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

    public class TemplateViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img);
        }
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent gives the item its layout params, and attachToRoot false leaves attaching to
        // RecyclerView. viewType is ignored since every row shares this layout.
        View view = LayoutInflater.from(host.getContext()).inflate(R.layout.view_sticker_item, parent, false);
        TemplateViewHolder vh = new TemplateViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateAdapter.TemplateViewHolder holder, int position) {
        TemplateDTO sticker = getItem(position);
        String url = sticker.getFile_url();
        String imageURL = "http://cdn.stickers.example/" + url;
        if (url.endsWith(".svg")) {
            new Thread(() -> {
                //如果是svg
                try {
                    RequestBuilder<File> request = Glide.with(host).downloadOnly();
                    // The SVG is downloaded from a different host prefix than imageURL, joined to
                    // url with no separator. submit().get() blocks this worker thread until the
                    // file is ready.
                    request = request.load("http://files.stickers.example" + url);
                    Sharp svg = Sharp.loadFile(request.submit().get());
                    // Set on the UI thread, and only while the holder still shows this row.
                    holder.thumbnail.post(() -> {
                        // A reference comparison: only the same object bound here passes, so any
                        // rebind, even with an equal new object, discards this SVG. The runnable
                        // executes on the UI thread after the bind returns, so the tag below is
                        // set first.
                        if (holder.thumbnail.getTag() == sticker) svg.into(holder.thumbnail);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            Glide.with(host).load(imageURL).into(holder.thumbnail);
        }
        // The row's template is stored as the tag, and onClick passes it on.
        holder.thumbnail.setTag(sticker);
        holder.thumbnail.setOnClickListener(clickListener);
    }


    public final class TemplateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The template shown in the row, even if the list has shifted since the bind.
            TemplateDTO dto = (TemplateDTO) v.getTag();
            TemplateAdapter.this.host.applyTemplate(dto);
        }

    }


}
