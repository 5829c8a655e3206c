/*
 * Pages sticker items into a RecyclerView of thumbnails and sends taps to the host fragment's
 * loadSticker. Each bind prefixes the item's file url to form a full image URL. SVG files are
 * fetched and parsed on a new thread and drawn back on the UI thread; other files are loaded by
 * Glide. The URL is kept as the thumbnail's tag, which guards late SVG results and tells the
 * shared click listener which sticker was tapped.
 */
package app.sticker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorratro.network_module.dtos.PasteDTO;
import com.dorratro.network_module.dtos.QueryDTO;
import com.xinlan.imageeditlibrary.R;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pixplicity.sharp.Sharp;

import app.editimage.fragment.StickerFragment;

import java.io.File;

public class PasteAdapter extends PagedListAdapter<PasteDTO, PasteAdapter.PasteViewHolder> {


    public StickerFragment host;

    /**
     * A single listener serves every row and tells rows apart only through the view's tag.
     */
    public PasteClickListener clickListener = new PasteClickListener();

    public PasteAdapter(StickerFragment host) {
        super(new DiffUtil.ItemCallback<PasteDTO>() {
            @Override
            public boolean areContentsTheSame(PasteDTO pasteDTO, PasteDTO t1) {
                // Calls equals on description, file url and name of the first item, so those must
                // be non-null.
                return pasteDTO.getId() == t1.getId()
                        && pasteDTO.getDescription().equals(t1.getDescription())
                        && pasteDTO.getFile_url().equals(t1.getFile_url())
                        && pasteDTO.getName().equals(t1.getName());
            }

            @Override
            public boolean areItemsTheSame(PasteDTO pasteDTO, PasteDTO t1) {
                // Matching by id alone lets DiffUtil treat an edited sticker as the same row and
                // rebind it in place.
                return pasteDTO.getId() == t1.getId();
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


    public class PasteViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public PasteViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img);
        }
    }

    @NonNull
    @Override
    public PasteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout params while attachToRoot false leaves attaching to
        // RecyclerView. viewType is not read because every row uses this one layout.
        View view = LayoutInflater.from(host.getContext()).inflate(R.layout.view_sticker_item, parent, false);
        PasteViewHolder vh = new PasteViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull PasteAdapter.PasteViewHolder holder, int position) {
        PasteDTO sticker = getItem(position);
        String url = sticker.getFile_url();
        String imageURL = "http://cdn.stickers.example/" + url;
        if (url.endsWith(".svg")) {
            new Thread(() -> {
                //如果是svg
                try {
                    RequestBuilder<File> request = Glide.with(host).downloadOnly();
                    // Fetches the same address as imageURL. submit().get() blocks this worker
                    // thread until Glide has the file on disk.
                    request = request.load("http://cdn.stickers.example/" + url);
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
        // The posted SVG check can only run on the UI thread after this bind returns, so this tag
        // is set by then. If the row is rebound first, the tag holds the newer URL and the old SVG
        // is dropped.
        holder.thumbnail.setTag(imageURL);
        holder.thumbnail.setOnClickListener(clickListener);
    }


    public final class PasteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Requires the tag to be the String that onBindViewHolder() set.
            String url = (String) v.getTag();
            // Passes the full prefixed URL from the tag, not the item's raw file url.
            PasteAdapter.this.host.loadSticker(url);
        }

    }


}
