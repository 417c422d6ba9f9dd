/*
 * Search screen that narrows products by free text, sector and group, shows a live count of
 * matches and opens the result grid on demand. Every text edit or gallery selection calls
 * TriggerSearchUpdate, which reads the field and both galleries' selections through
 * buildSearchCriteria and counts matches on a background task. The group gallery depends on the
 * sector gallery: it is set up after it, from the selected sector, and gets a new adapter when the
 * sector changes. doSearch passes the same criteria array to HelloAndroid.
 */
package com.melvirex.products;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirex.products.se.R;

public class Finder extends Activity { 
	
	/**
	 * Kept as fields because the listeners and buildSearchCriteria read their selections long
	 * after onCreate.
	 */
	Gallery sectorGallery;
	Gallery groupGallery;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finder);
        
      //Get the search field, when it has changed update the result count textbox
		EditText _searchField = (EditText) findViewById(R.id.finder_input_search);
        _searchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				TriggerSearchUpdate();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        _searchField.setOnEditorActionListener(detectEnterPress);

        //When pressing the search button
        LinearLayout doSearch = (LinearLayout) findViewById(R.id.finder_search_result);
        doSearch.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		doSearch();
        	}
        });
        
        //Set up the sector and group galleries
        sectorGallery = (Gallery)this.findViewById(R.id.finder_sector_gallery);
        groupGallery = (Gallery)this.findViewById(R.id.finder_group_gallery);
        
        setupSectorGallery();
        setupGroupGallery();
        
        
    }
	
	/**
	 * Searches when Enter goes down (IME_NULL with an ACTION_DOWN event); returning true consumes
	 * every editor action, including ones that start no search.
	 */
	TextView.OnEditorActionListener detectEnterPress = new TextView.OnEditorActionListener() {
		
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) { 
				//the user is done typing. 
					doSearch();
				}
				return true; // consume.
			}
		};
        
		
		private void doSearch()
        { 
        	// The criteria array is passed whole; HelloAndroid reads index 1 of it as the sector
        	// id.
        	Intent intent = new Intent(getApplicationContext(), HelloAndroid.class);
        	intent.putExtra("searchCriteria", buildSearchCriteria());
        	if (buildSearchCriteria()[0].equals("") == false){
        		// Non-empty text that is not a key of the map from colorMap(this, true) is also
        		// sent as the 'color' extra; empty text never adds it.
        		if (new Helper().colorMap(this, true).containsKey(buildSearchCriteria()[0]) == false){
        			//There was no such value in the dictionary
            		intent.putExtra("color", buildSearchCriteria()[0]);
            	}
            	
        	}
        	
		startActivity(intent);
        }
		
		//Fixar Sector gallery och tilldelar actions
		private void setupSectorGallery(){

			sectorGallery.setAdapter(new SectorAdapter(this));
			sectorGallery.setCallbackDuringFling(false);
			sectorGallery.setSpacing(15);
			sectorGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		          public void onItemSelected(AdapterView<?> parent, View currentView, int position, long id) {
		        	
		        	// Resets every visible child to its normal icon first, so only the view marked
		        	// below shows the selected icon; each child is a LinearLayout tagged with its
		        	// Sector, whose first child is the icon.
		        	for(int i=0; i<sectorGallery.getChildCount(); i++){
			            
		        		LinearLayout loopLL = (LinearLayout)sectorGallery.getChildAt(i);
			            ImageView img = (ImageView) loopLL.getChildAt(0);
			            Sector theSector = (Sector)loopLL.getTag();
			            img.setImageResource(SectorAdapter.GetSectorIcon(theSector.SectorID));
			            
			        }			        
			        
			        LinearLayout ll = (LinearLayout)currentView;
			        
			        if (ll != null){

			            ImageView imgv = (ImageView)ll.getChildAt(0);
			            Sector currSector = (Sector)ll.getTag();
			            imgv.setImageResource(SectorAdapter.GetSectorIconSelected(currSector.SectorID));
			            // The group gallery follows the sector, so its groups belong to the one shown.
			            if (((GalleryAdapter) groupGallery.getAdapter())._sectorId != currSector.Id) {
			            	// Comparing ids skips building a new adapter, and so querying the
			            	// groups again, when the same sector is selected again; a new adapter
			            	// lists the 'all groups' entry first.
			            	groupGallery.setAdapter(new GalleryAdapter(Finder.this, currSector.Id));
			            }
			            TriggerSearchUpdate();
			        }
		          
		        }
			        
			    @Override
		        public void onNothingSelected(AdapterView<?> parent) {
				}
		        });
			}
		
		//Fixar Group gallery och tilldelar actions
		private void setupGroupGallery(){
			// Needs the sector gallery's adapter already set, which is why this runs after
			// setupSectorGallery.
			Sector selectedSector = (Sector)sectorGallery.getSelectedItem();
			GalleryAdapter groupGA = new GalleryAdapter(this, selectedSector.Id);
			groupGallery.setAdapter(groupGA);
			groupGallery.setCallbackDuringFling(false);
			groupGallery.setSpacing(15);
			
			//When an item is selected set icon to the selected version
			groupGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override

				public void onItemSelected(AdapterView<?> parent, View currentView, int position, long id) {
					
					//Loopar igenom alla Groups
					for(int i=0; i<groupGallery.getChildCount(); i++){
						// Same reset-then-mark pass as the sector gallery; children are tagged
						// with their Group, and the icon is picked by GroupTypeId.
						LinearLayout loopItemLL = (LinearLayout)groupGallery.getChildAt(i);
						ImageView img = (ImageView) loopItemLL.getChildAt(0);
						Group g = (Group)loopItemLL.getTag();
						img.setImageResource(GalleryAdapter.GetGalleryIcon(g.GroupTypeId));
						
						img.invalidate();
					}
					
					// modifiera "current" child (bytt bild)
			    	LinearLayout ll = (LinearLayout)currentView;
			    	
			    	
		    		if (ll != null){
		    			ImageView imgv = (ImageView)ll.getChildAt(0);
		    			
			            Group gSelected = (Group)ll.getTag();
			            
			            imgv.setImageResource(GalleryAdapter.GetGalleryIconSelected(gSelected.GroupTypeId));
			            imgv.invalidate();
			            
			        }
			    	
			    	// Runs even when no view is passed, so the count follows every selection
			    	// change.
			    	TriggerSearchUpdate();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		
		//Bygg upp sökkriterierna: söksträng, sektor-id och grupp-id
		private String[] buildSearchCriteria(){
			EditText searchField = (EditText) findViewById(R.id.finder_input_search);
	        
	        String[] criterias = new String[3];
	        // Trimmed and lowercased, e.g. '  Mop ' becomes 'mop'.
	        criterias[0] = searchField.getText().toString().trim().toLowerCase();
	        
	        Sector selectedSector = (Sector)sectorGallery.getSelectedItem();
	        criterias[1] = selectedSector.Id + "";
	        
	        Group selectedGroup = (Group)groupGallery.getSelectedItem();
	        // The 'all groups' entry has GroupId 0, so choosing it sends '0'.
	        criterias[2] = selectedGroup.GroupId + "";
	        
	        return criterias;
		}
		
		//Funktion som körs när man ändrar filtreringen av search resultatet
		protected void TriggerSearchUpdate()
        {
			// Starts a new task on every change, and each task opens its own DBManager.
			new SelectDataTask().execute(buildSearchCriteria());
        }
		
		//Updaterar antalet maching produkter som finns i search resultatet
		private void UpdateSearchCount(int result){
	    	TextView productsCount = (TextView)this.findViewById(R.id.finder_text_search_go_resultscount);
			productsCount.setText(String.format((String)getApplicationContext().getText(R.string.finder_x_products),result));
	    }
		
		//En task som hämtar information om vilka matchningar det finns för av användaren vald text
		private class SelectDataTask extends AsyncTask<String, Void, Integer> {
		     protected Integer doInBackground(String... params) {
		    	// Runs off the UI thread: opens the database, counts products for the text, sector
		    	// id and group id in params 0 to 2, then closes it.
		    	DBManager myDB = new DBManager(getApplicationContext());
				
				try {
					myDB.openDataBase();
				} catch(SQLException sqle){
					throw sqle;
				}
				
				int resultCount = myDB.getProductsCount(params[0], params[1], params[2]);
				
				myDB.close();
				return resultCount;
		     }
		     /**
		      * onPostExecute runs on the UI thread, so the count text can be set here.
		      */
		     protected void onPostExecute(Integer result) {
		    	 UpdateSearchCount(result);
		     }
		 }

}
