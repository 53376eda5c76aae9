/*
 * Feeds ItemModel entries to a RecyclerView and narrows them with a text filter. The full list is
 * kept unchanged while mDataFiltered holds what is displayed; getItemCount and onBindViewHolder
 * read only mDataFiltered, and the filter swaps it for a new list when results are published.
 * Tapping a row copies that entry's fields into intent extras and starts DetailsActivity.
 */
package com.prisario.sottokothon;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
    private final Context mContext;
    private final List<ItemModel> itemModelList;
    /**
     * Starts as the same list object as itemModelList, and goes back to it whenever the query is
     * empty.
     */
    private List<ItemModel> mDataFiltered;


    public ListAdapter(Context mContext, List<ItemModel> itemModelList) {
        this.mContext = mContext;
        this.itemModelList = itemModelList;
        this.mDataFiltered = itemModelList;
    }

    @NonNull
    @Override
    public ListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The fade-scale animation is reloaded and attached on every bind, so recycled rows
        // animate again as they scroll in.
        holder.linearLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_scale_animation));
        holder.QuestionNumber.setText(mDataFiltered.get(position).getQuestionNumber());
        holder.Question.setText(mDataFiltered.get(position).getQuestion());
        holder.Writer.setText(mDataFiltered.get(position).getWriter());
        // The listener keeps the bind-time position but reads mDataFiltered when tapped, so it
        // opens the entry at that index in whatever list is current then.
        holder.linearLayout.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, DetailsActivity.class);
            // These key names must match the ones DetailsActivity reads.
            intent.putExtra("QuestionNumber", mDataFiltered.get(position).getQuestionNumber());
            intent.putExtra("Question", mDataFiltered.get(position).getQuestion());
            intent.putExtra("Writer", mDataFiltered.get(position).getWriter());
            intent.putExtra("Answer", mDataFiltered.get(position).getAnswer());
            intent.putExtra("PostLink", mDataFiltered.get(position).getPostLink());
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mDataFiltered.size();
    }


    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString();
                List<ItemModel> filtered;
                // An empty query returns the whole list itself instead of matching every item one
                // by one.
                if (query.isEmpty()) {
                    filtered = itemModelList;
                } else {
                    List<ItemModel> filterList = new ArrayList<>();
                    for (ItemModel Data : itemModelList) {
                        // Case-insensitive substring match on the writer, then on the question
                        // number; the else-if adds an item once even when both match, so query 12
                        // keeps numbers 12 and 112.
                        if (Data.getWriter().toLowerCase().contains(query.toLowerCase())) {
                            filterList.add(Data);
                        } else if (Data.getQuestionNumber().toLowerCase().contains(query.toLowerCase())) {
                            filterList.add(Data);
                        }
                    }
                    // This runs on the filter's worker thread, so only publishResults, on the main
                    // thread, sets mDataFiltered and then redraws.
                    filtered = filterList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; notifyDataSetChanged rebinds every row because the new
                // list may differ at any position.
                mDataFiltered = (List<ItemModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView QuestionNumber, Question, Writer;
        LinearLayout linearLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.QuestionNumber = itemView.findViewById(R.id.QuestionNumber);
            this.Question = itemView.findViewById(R.id.Question);
            this.Writer = itemView.findViewById(R.id.Writer);
            this.linearLayout = itemView.findViewById(R.id.list_itemId);
        }
    }


}
