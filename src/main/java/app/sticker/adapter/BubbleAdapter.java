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

import e.s.i_2;

import app.sticker.fragment.BubbleFragment;

import java.io.File;

/**
 * Paged list adapter for bubbles. The diff callback compares by id for identity, and by id,
 * description, file URL and name for contents.
 */
public class BubbleAdapter extends i_2<BubbleDTO, BubbleAdapter.BubbleViewHolder> {


    public BubbleFragment host;

    public BubbleClickListener clickListener = new BubbleClickListener();

    public BubbleAdapter(BubbleFragment host) {
        super(new e.t.a.g_2.d_2<BubbleDTO>() {
            @Override
            public boolean a(BubbleDTO bubbleDTO, BubbleDTO t1) {
                // Any of description, file URL or name being null throws a NullPointerException
                // here.
                return bubbleDTO.getId() == t1.getId()
                        && bubbleDTO.getDescription().equals(t1.getDescription())
                        && bubbleDTO.getFile_url().equals(t1.getFile_url())
                        && bubbleDTO.getName().equals(t1.getName());
            }

            @Override
            public boolean b(BubbleDTO bubbleDTO, BubbleDTO t1) {
                // Two items with the same id count as the same item, even if their other fields
                // differ.
                return bubbleDTO.getId() == t1.getId();
            }
        });
        new QueryDTO();
        this.host = host;
    }

    /**
     * There is a single view type, so every row uses view_sticker_item.
     */
    @Override
    public int e(int position) {
        //总是只有一种
        return 1;
    }


    public class BubbleViewHolder extends RecyclerView.c0 {

        public ImageView thumbnail;

        public BubbleViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    @NonNull
    @Override
    public BubbleViewHolder o(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(host.q()).inflate(R.layout.view_sticker_item, parent, false);
        BubbleViewHolder vh = new BubbleViewHolder(view);
        return vh;
    }

    @Override
    public void m(@NonNull BubbleAdapter.BubbleViewHolder holder, int position) {
        // w(position) may return null for a row that is not loaded yet; bubble is then
        // dereferenced without a check.
        BubbleDTO bubble = w(position);
        String url = bubble.getFile_url();
        String imageURL = "http://cdn.stickers.example/" + url;
        // SVG files are fetched as a File on a new thread and rendered separately. Other files
        // load straight from the cdn URL.
        if (url.endsWith(".svg")) {
            // A thread is started on every bind. A recycled holder can receive an image from an
            // earlier position after it finishes.
            new Thread(() -> {
                //如果是svg
                try {
                    f.a.a.h_2 request = f.a.a.b.u(host).o();
                    request.s0("http://files.stickers.example" + url);
                    f.c.a.b.F((File) request.v0().get()).D(holder.thumbnail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            f.a.a.b.u(host).u(imageURL).n0(holder.thumbnail);
        }
        // The click handler reads this tag, so it must stay a String URL.
        holder.thumbnail.setTag(imageURL);
        holder.thumbnail.setOnClickListener(clickListener);
    }


    public final class BubbleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The cast requires the tag set in m() to be a String.
            String url = (String) v.getTag();
            BubbleAdapter.this.host.onBubbleClick(url);
        }

    }


}
