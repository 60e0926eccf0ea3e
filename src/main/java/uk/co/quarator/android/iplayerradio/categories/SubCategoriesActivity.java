/*
 * Builds its list in code from the intent's extras and opens a search screen for the chosen entry.
 * It passes on the chosen category, its title, and this screen's name as the super category name.
 */
package uk.co.quarator.android.iplayerradio.categories;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import uk.co.quarator.android.iplayerradio.model.Category;

/**
 * The narrower categories of a category (extras "category", "categories", "categoryName"): the
 * category itself first ("All ..."), then each narrower one. Choosing one searches its
 * programmes (CategorySearchActivity).
 */
public class SubCategoriesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final Category category = intent.getParcelableExtra("category");
        ArrayList<Category> subcategories = intent.getParcelableArrayListExtra("categories");
        final String categoryName = intent.getStringExtra("categoryName");
        setTitle(categoryName);

        ListView listView = new ListView(this);
        // A missing categories extra becomes an empty list, so the adapter always receives a list.
        final CategoriesListAdapter adapter = new CategoriesListAdapter(this, category,
                subcategories != null ? subcategories : new ArrayList<Category>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is looked up through the adapter, so the position refers to the
                // adapter's own order, not directly to the subcategories list.
                Category chosen = adapter.getItem(position);
                Intent search = new Intent(SubCategoriesActivity.this, CategorySearchActivity.class);
                search.putExtra("category", chosen);
                search.putExtra("categoryName", chosen.getTitle());
                // The parent's name comes from this screen's extra, not from the chosen category.
                search.putExtra("superCategoryName", categoryName);
                startActivity(search);
            }
        });
        setContentView(listView);
    }
}
