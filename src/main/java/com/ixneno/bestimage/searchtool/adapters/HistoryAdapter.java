/*
 * Shows the saved search history from AppPref as a list of rows, each with a delete icon. The list
 * is copied out of AppPref for the given type. For type 1 a "More...." row is appended and at most
 * six rows are shown. Deleting a row removes the entry from AppPref and from the local copy, then
 * refreshes the main screen. Tapping a row opens either a search or the full history, both with
 * request code 103.
 */
package com.ixneno.bestimage.searchtool.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneno.bestimage.searchtool.AppPref;
import com.ixneno.bestimage.searchtool.R;
import com.ixneno.bestimage.searchtool.activities.HistoryActivity;
import com.ixneno.bestimage.searchtool.activities.MainActivity;
import com.ixneno.bestimage.searchtool.activities.MainScreenActivity;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {

  ArrayList<String> strings;
  AppPref appPref;
  Activity activty;
  int type;
  /**
   * Collects every entry deleted through a row's icon, in the order they were deleted.
   */
  ArrayList<String> removeStrings = new ArrayList<>();

  public HistoryAdapter(Activity activty, AppPref appPref, int type) {
    this.activty = activty;
    this.type = type;
    this.appPref = appPref;
    this.strings = new ArrayList<>(appPref.getHistory(this.type));
    setStrings();
  }

  /**
   * Re-reads the history from AppPref and replaces the list, which drops any local removals. For
   * type 1 the "More...." row is added only when there is at least one real entry, so an empty
   * history shows no rows.
   */
  public void setStrings() {
    this.strings = new ArrayList<>(appPref.getHistory(this.type));
    if (type == 1) {
      if (strings.size() > 0) {
        strings.add("More....");
      }
    }
  }

  public ArrayList<String> getStrings() {
    return strings;
  }

  /**
   * ArrayList.removeAll drops every occurrence of each given string, including "More...." if it is
   * passed in.
   */
  public void removeStrings(ArrayList<String> strings) {
    this.strings.removeAll(strings);
  }

  @NonNull
  @Override
  public HistoryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    return new HistoryHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_holder, viewGroup, false));
  }

  @Override
  public void onBindViewHolder(@NonNull HistoryHolder historyHolder, int i) {
    historyHolder.historyText.setText(strings.get(i));
    // For type 1 the delete icon is hidden on the last visible row. That row is the "More...."
    // entry when there are at most five real entries, since n entries plus "More...." give n+1
    // rows.
    if (type == 1) {
      if (i == (getItemCount() - 1)) {
        historyHolder.deleteHistory.setVisibility(View.INVISIBLE);
      } else {
        historyHolder.deleteHistory.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public int getItemCount() {
    if (strings != null)
      return type == 1 ? strings.size() > 6 ? 6 : strings.size() : strings.size();
    else
      return 0;
  }

  public class HistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView historyText;
    ImageView deleteHistory;

    public HistoryHolder(@NonNull View itemView) {
      super(itemView);
      historyText = itemView.findViewById(R.id.historyText);
      deleteHistory = itemView.findViewById(R.id.deleteHistory);
      itemView.setOnClickListener(this::onClick);
      deleteHistory.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
      // The entry is removed from AppPref and recorded before it leaves the local list, because
      // both steps look it up by the current adapter position.
      if (v.getId() == R.id.deleteHistory) {
        appPref.removeHistory(strings.get(getAdapterPosition()));
        removeStrings.add(strings.get(getAdapterPosition()));
        strings.remove(getAdapterPosition());
        notifyItemRemoved(getAdapterPosition());
        // Only a MainScreenActivity host is told the list became empty; other hosts get no notice.
        if (strings.size() == 0) {
          if (activty instanceof MainScreenActivity) {
            ((MainScreenActivity) activty).setMessageVisibllity(strings);
          }
        }
        // Any exception from refreshing through the static MainScreenActivity.ref is swallowed,
        // including one from a null ref, so a delete never fails on it.
        try {
          MainScreenActivity.ref.Refresh();
        } catch (Exception e) {

        }
      } else {
        // For type 1 the last string is "More...." and opens the full history. Every other row
        // starts MainActivity with the tapped entry as "SearchString".
        if (type == 1 && getAdapterPosition() == strings.size() - 1) {
          activty.startActivityForResult(new Intent(activty, HistoryActivity.class), 103);
        } else {
          activty.startActivityForResult(new Intent(activty, MainActivity.class)
              .putExtra("SearchString", strings.get(getAdapterPosition())), 103);
        }
      }
    }
  }

  public interface HistoryRecyclerClick {
    void onClick(String ref);
  }
}
