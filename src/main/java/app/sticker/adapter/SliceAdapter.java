/*
 * Pages slice items into a RecyclerView of thumbnails and hands a tapped slice to the host
 * fragment's applySlice. Each bind builds an image URL from the item's file url. SVG files are
 * fetched and parsed on a new thread and drawn back on the UI thread; other files are loaded by
 * Glide. The slice object itself is kept as the thumbnail's tag, and it serves both as the guard
 * for late SVG results and as the value given to the click listener.
 */
package app.sticker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorratro.network_module.dtos.SliceDTO;
import com.xinlan.imageeditlibrary.R;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pixplicity.sharp.Sharp;

import app.editimage.fragment.StickerTypeFragment;

import java.io.File;

public class SliceAdapter extends PagedListAdapter<SliceDTO, SliceAdapter.SliceViewHolder> {


    public StickerTypeFragment host;
    /**
     * One listener is shared by all rows; it learns the slice only from the clicked view's tag.
     */
    public SliceClickListener clickListener = new SliceClickListener();

    public SliceAdapter(StickerTypeFragment host) {
        super(new DiffUtil.ItemCallback<SliceDTO>() {
            @Override
            public boolean areContentsTheSame(SliceDTO sliceDTO, SliceDTO t1) {
                // Shape points are compared by count only. Two versions with the same id and the
                // same number of points but moved coordinates count as equal, so the row is not
                // rebound. It also calls methods on shape, type, point list, description, file url
                // and name, so these must be non-null.
                return sliceDTO.getId() == t1.getId()
                        && sliceDTO.getShape().getType().equals(t1.getShape().getType())
                        && sliceDTO.getShape().getWidth() == t1.getShape().getWidth()
                        && sliceDTO.getShape().getPoint_list().size() == t1.getShape().getPoint_list().size()
                        && sliceDTO.getDescription().equals(t1.getDescription())
                        && sliceDTO.getFile_url().equals(t1.getFile_url())
                        && sliceDTO.getName().equals(t1.getName());
            }

            @Override
            public boolean areItemsTheSame(SliceDTO sliceDTO, SliceDTO t1) {
                // The id alone decides whether two entries are the same row, so a slice whose
                // fields change keeps its row.
                return sliceDTO.getId() == t1.getId();
            }
        });
        this.host = host;
    }

    @Override
    public int getItemViewType(int position) {
        //总是只有一种
        return 1;
    }

    public class SliceViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public SliceViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img);
        }
    }

    @NonNull
    @Override
    public SliceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against parent without attaching, so the item gets the parent's layout params
        // and RecyclerView attaches it. viewType is unused because only one row layout exists.
        View view = LayoutInflater.from(host.getContext()).inflate(R.layout.view_sticker_item, parent, false);
        SliceViewHolder vh = new SliceViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull SliceAdapter.SliceViewHolder holder, int position) {
        SliceDTO slice = getItem(position);
        String url = slice.getFile_url();
        String imageURL = "http://cdn.stickers.example/" + url;
        if (url.endsWith(".svg")) {
            new Thread(() -> {
                //如果是svg
                try {
                    RequestBuilder<File> request = Glide.with(host).downloadOnly();
                    // The download uses a different host prefix than imageURL, joined directly to
                    // url. submit().get() blocks this worker thread until the file arrives.
                    request = request.load("http://files.stickers.example" + url);
                    Sharp svg = Sharp.loadFile(request.submit().get());
                    // Set on the UI thread, and only while the holder still shows this row.
                    holder.thumbnail.post(() -> {
                        // The comparison is by reference, so only the exact object bound here
                        // passes. A rebind with a new but equal object, even for the same slice,
                        // drops this result. The posted runnable runs after this bind returns, so
                        // the tag set below is already in place.
                        if (holder.thumbnail.getTag() == slice) svg.into(holder.thumbnail);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            Glide.with(host).load(imageURL).into(holder.thumbnail);
        }
        // The tag stores the row's slice, so a click opens the slice shown even if the list has
        // changed since.
        holder.thumbnail.setTag(slice);
        holder.thumbnail.setOnClickListener(clickListener);
    }


    public final class SliceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the SliceDTO set in onBindViewHolder().
            SliceDTO dto = (SliceDTO) v.getTag();
            SliceAdapter.this.host.applySlice(dto);
        }

    }


}
