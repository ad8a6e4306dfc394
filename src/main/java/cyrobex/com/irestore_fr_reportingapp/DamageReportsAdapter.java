/*
 * Binds parsed damage reports to list rows and narrows them by damage type. The list passed in is
 * both the superclass's storage and mDisplayedValues, so the clear and add calls made during
 * filtering rewrite it in place. mOriginalValues holds a copy taken at the first filtering after
 * construction or after addAll, and later filters draw from that copy. getView reuses row views
 * through a tagged ViewHolder and picks which report fields to show from a JSON list kept in
 * shared preferences.
 */
package cyrobex.com.irestore_fr_reportingapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public class DamageReportsAdapter extends ArrayAdapter<DamageReports> implements Filterable{

    /**
     * Null until the first filtering. After that it is the full set that each filter result is
     * drawn from, so it has to be reset whenever new reports are loaded.
     */
    private ArrayList<DamageReports> mOriginalValues; // Original Values
    /**
     * Same list object that is handed to the superclass, so its contents change when
     * publishResults clears and refills the adapter.
     */
    private ArrayList<DamageReports> mDisplayedValues;    // Values to be displayed
    Typeface typeFace;
    SharedPreferences sharedPref;

    /**
     * The font and the preferences are looked up once here and shared by every row that getView
     * binds.
     */
    public DamageReportsAdapter(Context context, ArrayList<DamageReports> damageReports) {
        super(context, R.layout.mylist, damageReports);
        mDisplayedValues=damageReports;
        typeFace=Typeface.createFromAsset(context.getAssets(), "AvenirLTStd-Book.otf");
        sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        DamageReports damageReports = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Fonts and text sizes are applied only when a row is first inflated. Recycled rows keep
        // them, so styling placed only in this branch is not reapplied per report.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.mylist, parent, false);
            viewHolder.reportImage = (ImageView) convertView.findViewById(R.id.thumbnail);
            viewHolder.damageType = (TextView) convertView.findViewById(R.id.damageType);
            viewHolder.submitterName = (TextView) convertView.findViewById(R.id.submitterName);
            viewHolder.submitterEmail = (TextView) convertView.findViewById(R.id.submitterEmail);
            viewHolder.submitterPlace = (TextView) convertView.findViewById(R.id.submitterPlace);
            viewHolder.submittedDate= (TextView) convertView.findViewById(R.id.submittedDate);
            viewHolder.submittedDate.setTextSize(10);
            viewHolder.damageType.setTextSize(12);
            viewHolder.submitterEmail.setTextSize(12);
            viewHolder.submitterPlace.setTextSize(12);
            viewHolder.submitterName.setTextSize(12);
            viewHolder.submittedDate.setTypeface(typeFace);
            viewHolder.damageType.setTypeface(typeFace);
            viewHolder.submitterName.setTypeface(typeFace);
            viewHolder.submitterEmail.setTypeface(typeFace);
            viewHolder.submitterPlace.setTypeface(typeFace);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The icon is chosen by a case-insensitive exact match on damageType. "Tree" gets the tree
        // image, while "Tree limb" or any unlisted type gets the generic equipment image.
        if(damageReports.damageType.equalsIgnoreCase("GAS EQUIPMENT")){
         viewHolder.reportImage.setBackgroundResource(R.mipmap.gas);}

        else if(damageReports.damageType.equalsIgnoreCase("WIRE")){
            viewHolder.reportImage.setBackgroundResource(R.mipmap.wire);}
        else if(damageReports.damageType.equalsIgnoreCase("POLE")){
            viewHolder.reportImage.setBackgroundResource(R.mipmap.poledown);}
        else if(damageReports.damageType.equalsIgnoreCase("TREE")){
            viewHolder.reportImage.setBackgroundResource(R.mipmap.tree);}
        else if(damageReports.damageType.equalsIgnoreCase("FIRE")){
            viewHolder.reportImage.setBackgroundResource(R.mipmap.fire);}
        else{
        viewHolder.reportImage.setBackgroundResource(R.mipmap.otherequip);}

        // Type and subtype are joined by a slash. Without a damageSubType key the subtype is "",
        // giving for example "POLE/".
        viewHolder.damageType.setText(damageReports.damageType+"/"+damageReports.damageSubType);

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        // The preference holds a JSON array of field names and is re-read and parsed for every row
        // that is bound. A null list is treated below like one without address.platform.
        ArrayList<String> list = gson.fromJson(sharedPref.getString("displayNameList", ""), type);
        Log.i("reportdebug","displayNameList=="+list);
        Log.i("reportdebug","damageReports.submitterPlatform=="+damageReports.submitterPlatform);

        // When the preference names address.platform, rows describe the place instead of the
        // submitter. Otherwise they show name, email and city,state.
        if(list != null && list.contains("address.platform")){
            // A blank platform, including the one-space default, puts resolvedAddress in the first
            // line and city,state in the second, and leaves the third empty.
            if (damageReports.submitterPlatform.trim().isEmpty()) {
                viewHolder.submitterName.setText(damageReports.resolvedAddress);
                viewHolder.submitterEmail.setText(damageReports.submitterCity + "," + damageReports.submitterState);
                viewHolder.submitterPlace.setText("");
            } else {
                viewHolder.submitterName.setText(damageReports.submitterPlatform);
                Log.i("reportdebug", "resolvedAddress" + damageReports.resolvedAddress);
                // Strips the country suffix, so "12 Main St, Springfield, IL 62701, USA" shows as
                // "12 Main St, Springfield, IL 62701". replace removes every occurrence, not only
                // the last.
                if (damageReports.resolvedAddress.contains(", USA"))
                    viewHolder.submitterEmail.setText(damageReports.resolvedAddress.replace(", USA", ""));
                else
                    viewHolder.submitterEmail.setText(damageReports.resolvedAddress);
                viewHolder.submitterPlace.setText(damageReports.submitterCity + "," + damageReports.submitterState);
            }
        }
        else{
            viewHolder.submitterName.setText(damageReports.submitterName);
            viewHolder.submitterEmail.setText(damageReports.submitterEmail);
            viewHolder.submitterPlace.setText(damageReports.submitterCity + "," + damageReports.submitterState);

        }


         // submittedDate is handed to Utils.convertDate as stored, including the one-space value
         // used when displayTimestamp was absent.
         viewHolder.submittedDate.setText(Utils.convertDate(damageReports.submittedDate));
        return convertView;
    }

    @Override
    public void addAll(Collection<? extends DamageReports> collection) {
        super.addAll(collection);
        mOriginalValues = null; // a new load: the next filtering saves the reports loaded now
    }

    // View lookup cache
    private static class ViewHolder {
        ImageView reportImage;
        TextView damageType;
        TextView damageSubType;
        TextView submitterName;
        TextView submitterEmail;
        TextView submitterPlace;
        TextView submittedDate;

    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                ArrayList<DamageReports> filteredValues = (ArrayList<DamageReports>) results.values; // has the filtered values
                // With at least one match, the adapter storage is cleared and refilled from the
                // result. With none, the rows stay as they were and only invalidation is
                // signalled.
                if(results.count > 0)
                {
                    notifyDataSetChanged();  // notifies the data with new filtered values
                    DamageReportsAdapter.this.clear();        // clears the existing data
                    // For an empty constraint, filteredValues is mOriginalValues itself. Because
                    // that is a separate copy, clearing the storage above does not empty the list
                    // being iterated here.
                    for(int i=0; i<filteredValues.size(); i++)
                        DamageReportsAdapter.this.add(filteredValues.get(i));         // adds the filtered values
                }
                else
                {
                    notifyDataSetInvalidated();
                }
            }

            // Runs on the Filter's worker thread. The snapshot is taken before the first
            // narrowing, so later filters, including a cleared one, can bring back reports that an
            // earlier filter removed.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults(); // Holds the results of a filtering operation in values
                ArrayList<DamageReports> FilteredArrList = new ArrayList<DamageReports>();

                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<DamageReports>(mDisplayedValues); // saves the original data in mOriginalValues
                }
                // A null or empty constraint returns the whole snapshot, which restores every
                // report.
                if (constraint == null || constraint.length() == 0) {

                    results.count = mOriginalValues.size();       // sets the count
                    results.values = mOriginalValues;             // sets the value
                } else {

                    // Matching is a case-insensitive prefix test on damageType only: "po" matches
                    // "POLE" but not "TELEPHONE POLE" or "WIRE".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).damageType;
                        if (data.toLowerCase().startsWith(constraint.toString())) {
                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }
}
