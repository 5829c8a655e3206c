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

import e.s.i_2;

import app.sticker.fragment.PasteFragment;

import java.io.File;

/**
 * Paged list adapter for pastes. Identity is by id; contents compare description, file URL and
 * name.
 */
public class PasteAdapter extends i_2<PasteDTO, PasteAdapter.PasteViewHolder> {


    public PasteFragment host;

    public PasteClickListener clickListener = new PasteClickListener();

    public PasteAdapter(PasteFragment host) {
        super(new e.t.a.g_2.d_2<PasteDTO>() {
            @Override
            public boolean a(PasteDTO pasteDTO, PasteDTO t1) {
                // Null description, file URL or name throws NullPointerException.
                return pasteDTO.getId() == t1.getId()
                        && pasteDTO.getDescription().equals(t1.getDescription())
                        && pasteDTO.getFile_url().equals(t1.getFile_url())
                        && pasteDTO.getName().equals(t1.getName());
            }

            @Override
            public boolean b(PasteDTO pasteDTO, PasteDTO t1) {
                return pasteDTO.getId() == t1.getId();
            }
        });
        new QueryDTO();
        this.host = host;
    }

    /**
     * Only one view type.
     */
    @Override
    public int e(int position) {
        //总是只有一种
        return 1;
    }


    public class PasteViewHolder extends RecyclerView.c0 {

        public ImageView thumbnail;

        public PasteViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    @NonNull
    @Override
    public PasteViewHolder o(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(host.q()).inflate(R.layout.view_sticker_item, parent, false);
        PasteViewHolder vh = new PasteViewHolder(view);
        return vh;
    }

    @Override
    public void m(@NonNull PasteAdapter.PasteViewHolder holder, int position) {
        // Not-yet-loaded rows are not guarded against null.
        PasteDTO sticker = w(position);
        String url = sticker.getFile_url();
        String imageURL = "http://cdn.stickers.example/" + url;
        // Unlike the other adapters, the SVG path here uses the same cdn base as the raster path.
        if (url.endsWith(".svg")) {
            new Thread(() -> {
                //如果是svg
                try {
                    f.a.a.h_2 request = f.a.a.b.u(host).o();
                    request.s0("http://cdn.stickers.example/" + url);
                    f.c.a.b.F((File) request.v0().get()).D(holder.thumbnail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            f.a.a.b.u(host).u(imageURL).n0(holder.thumbnail);
        }
        // The String URL tag is what PasteClickListener casts back.
        holder.thumbnail.setTag(imageURL);
        holder.thumbnail.setOnClickListener(clickListener);
    }


    public final class PasteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Requires the tag to be the String that m() set.
            String url = (String) v.getTag();
            PasteAdapter.this.host.onPasteClick(url);
        }

    }


}
