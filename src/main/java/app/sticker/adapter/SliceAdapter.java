package app.sticker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorratro.network_module.dtos.SliceDTO;
import com.xinlan.imageeditlibrary.R;

import e.s.i_2;

import app.sticker.fragment.SliceFragment;

import java.io.File;

/**
 * Paged list adapter for slices. Contents equality also compares shape type, width and point
 * count.
 */
public class SliceAdapter extends i_2<SliceDTO, SliceAdapter.SliceViewHolder> {


    public SliceFragment host;
    public SliceClickListener clickListener = new SliceClickListener();

    public SliceAdapter(SliceFragment host) {
        super(new e.t.a.g_2.d_2<SliceDTO>() {
            @Override
            public boolean a(SliceDTO sliceDTO, SliceDTO t1) {
                // A null shape, point list or text field throws a NullPointerException. Only the
                // point counts are compared, so changed points with the same count are treated as
                // unchanged.
                return sliceDTO.getId() == t1.getId()
                        && sliceDTO.getShape().getType().equals(t1.getShape().getType())
                        && sliceDTO.getShape().getWidth() == t1.getShape().getWidth()
                        && sliceDTO.getShape().getPoint_list().size() == t1.getShape().getPoint_list().size()
                        && sliceDTO.getDescription().equals(t1.getDescription())
                        && sliceDTO.getFile_url().equals(t1.getFile_url())
                        && sliceDTO.getName().equals(t1.getName());
            }

            @Override
            public boolean b(SliceDTO sliceDTO, SliceDTO t1) {
                return sliceDTO.getId() == t1.getId();
            }
        });
        this.host = host;
    }

    /**
     * One view type for every row.
     */
    @Override
    public int e(int position) {
        //总是只有一种
        return 1;
    }

    public class SliceViewHolder extends RecyclerView.c0 {

        public ImageView thumbnail;

        public SliceViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    @NonNull
    @Override
    public SliceViewHolder o(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(host.q()).inflate(R.layout.view_sticker_item, parent, false);
        SliceViewHolder vh = new SliceViewHolder(view);
        return vh;
    }

    @Override
    public void m(@NonNull SliceAdapter.SliceViewHolder holder, int position) {
        // Rows that are not loaded yet come back as null and are not guarded.
        SliceDTO slice = w(position);
        String url = slice.getFile_url();
        String imageURL = "http://cdn.stickers.example/" + url;
        // SVG files are loaded on a new thread, all other files through the cdn URL.
        if (url.endsWith(".svg")) {
            new Thread(() -> {
                //如果是svg
                try {
                    f.a.a.h_2 request = f.a.a.b.u(host).o();
                    // Joined with no slash, so url needs a leading "/" for the host to be formed
                    // correctly.
                    request.s0("http://files.stickers.example" + url);
                    f.c.a.b.F((File) request.v0().get()).D(holder.thumbnail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            f.a.a.b.u(host).u(imageURL).n0(holder.thumbnail);
        }
        // The tag stores the position here, not the URL. If the list changes before a click, the
        // position can point at a different item.
        holder.thumbnail.setTag(position);
        holder.thumbnail.setOnClickListener(clickListener);
    }


    public final class SliceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Unboxing requires the tag to be an Integer set in m().
            int position = (int) v.getTag();
            SliceDTO dto = w(position);
            SliceAdapter.this.host.onSliceClick(dto);
        }

    }


}
