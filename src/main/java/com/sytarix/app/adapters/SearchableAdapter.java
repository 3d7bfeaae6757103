package com.sytarix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytarix.app.Model.Country;
import com.sytarix.app.MyApp;
import com.sytarix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Country picker whose rows come from mCountriesMap and can be narrowed by name.
 */
public class SearchableAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater mInflater;
    private static List<String> filteredData = null;
    private List<Integer> imgRsc;
    private List<String> originalData = null;
    private List<Integer> codedata = null;
    private ItemFilter mFilter = new ItemFilter();
 private ArrayList<Country> mCountriesMap;
    /**
     * This constructor leaves originalData, imgRsc and codedata null. Rows and filtering read only
     * mCountriesMap.
     */
    public SearchableAdapter(Context context, ArrayList<Country>data) {

  this.mCountriesMap= data;

        // cache the LayoutInflater to avoid asking for a new one each time
        mInflater = LayoutInflater.from(context);
    }
    /**
     * filteredData is static, so this write is seen by every instance.
     */
    public SearchableAdapter(Context context, ArrayList<String> data, ArrayList<Integer> src, ArrayList<Integer> code, ArrayList<Country> mCountriesMap) {
        filteredData = data;
        originalData = data;
        mInflater = LayoutInflater.from(context);
        imgRsc = src;
        codedata = code;
        this.mCountriesMap= mCountriesMap;
    }
    /**
     * The number of items in the list is determined by the number of countries
     * in the current list.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        // The count follows mCountriesMap, which publishResults replaces after each filter.
        return mCountriesMap.size();
    }

    /**
     * Returns the country at the given position.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position) {
        return mCountriesMap.get(position);
    }

    /**
     * Use the array index as a unique id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_country_drop, null);

            // Creates a ViewHolder and store references to the three children views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.country_name);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.code = (TextView) convertView.findViewById(R.id.country_code);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews
            // and the ImageView.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(mCountriesMap.get(position).getName());
        holder.imageView.setImageResource(mCountriesMap.get(position).getResId());
        holder.code.setText(""+mCountriesMap.get(position).getCountryCode());
        return convertView;
    }

    static class ViewHolder {
        TextView text;
        TextView code;
        ImageView imageView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring check. For example, "ind" matches both
            // "India" and "Indonesia".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // This searches the app-wide full list, so a broader search brings back countries an
            // earlier, narrower one left out.
            final List<Country> list = MyApp.getmInstance().getmCountriesMap();

            final int count = list.size();
            final ArrayList<Country> nlist = new ArrayList<>(count);
            String filterableString;

            for (int i = 0; i < count; i++) {
                // Concatenating with "" turns a null name into "null", so toLowerCase never
                // throws.
                filterableString = ""+list.get(i).getName();
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            // publishResults decides by count, so count must match the list size.
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
             // no match: fall back to the full country list
             if(results.count==0){
                 // Restoring the full list also empties the app-wide selected list.
                 mCountriesMap =  MyApp.getmInstance().getmCountriesMap();
                 MyApp.getmInstance().getMselectedList().clear();
             }
                 else {
                    // Matches become both the shown list and the app-wide selected list.
                    mCountriesMap = (ArrayList<Country>) results.values;

                MyApp.getmInstance().setMselectedList((ArrayList<Country>) results.values);}

            notifyDataSetChanged();
        }
    }

}
