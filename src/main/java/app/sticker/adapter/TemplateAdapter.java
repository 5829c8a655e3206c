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

import e.s.i_2;

import app.sticker.fragment.TemplateFragment;

import java.io.File;

/**
 * Paged list adapter for templates. Contents equality compares id, file URL, name, size and shape
 * count.
 */
public class TemplateAdapter extends i_2<TemplateDTO, TemplateAdapter.TemplateViewHolder> {


    public TemplateFragment host;
    public TemplateClickListener clickListener = new TemplateClickListener();

    public TemplateAdapter(TemplateFragment host) {
        super(new e.t.a.g_2.d_2<TemplateDTO>() {
            @Override
            public boolean a(TemplateDTO stickerDTO, TemplateDTO t1) {
                // A null file URL, name or shape list throws. Shapes are compared by count only.
                return stickerDTO.getId() == t1.getId()
                        && stickerDTO.getFile_url().equals(t1.getFile_url())
                        && stickerDTO.getName().equals(t1.getName())
                        && stickerDTO.getHeight() == t1.getHeight()
                        && stickerDTO.getWidth() == t1.getWidth()
                        && stickerDTO.getShapes().size() == t1.getShapes().size();
            }

            @Override
            public boolean b(TemplateDTO stickerDTO, TemplateDTO t1) {
                return stickerDTO.getId() == t1.getId();
            }
        });
        new QueryDTO();
        this.host = host;
    }

    /**
     * A single row type.
     */
    @Override
    public int e(int position) {
        //总是只有一种
        return 1;
    }

    public class TemplateViewHolder extends RecyclerView.c0 {

        public ImageView thumbnail;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    @NonNull
    @Override
    public TemplateViewHolder o(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(host.q()).inflate(R.layout.view_sticker_item, parent, false);
        TemplateViewHolder vh = new TemplateViewHolder(view);
        return vh;
    }

    @Override
    public void m(@NonNull TemplateAdapter.TemplateViewHolder holder, int position) {
        // Null placeholders for unloaded rows are not handled.
        TemplateDTO sticker = w(position);
        String url = sticker.getFile_url();
        String imageURL = "http://cdn.stickers.example/" + url;
        // SVG files are loaded off the UI thread into a File. Other files are loaded directly from
        // the cdn URL.
        if (url.endsWith(".svg")) {
            new Thread(() -> {
                //如果是svg
                try {
                    f.a.a.h_2 request = f.a.a.b.u(host).o();
                    // The SVG host has no trailing slash, so url must start with "/".
                    request.s0("http://files.stickers.example" + url);
                    f.c.a.b.F((File) request.v0().get()).D(holder.thumbnail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            f.a.a.b.u(host).u(imageURL).n0(holder.thumbnail);
        }
        // The position is stored as the tag, and onClick looks it up again with w().
        holder.thumbnail.setTag(position);
        holder.thumbnail.setOnClickListener(clickListener);
    }


    public final class TemplateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // If the list shifts between bind and click, the stored position can resolve to
            // another template, or to null.
            int position = (int) v.getTag();
            TemplateDTO dto = w(position);
            TemplateAdapter.this.host.onTemplateClick(dto);
        }

    }


}
