/*
 * Shows a full-screen search dialog with an input field restored from the last saved query and a
 * results grid that first shows the cached results of the previous search. Submitting a query
 * saves it and puts it into the search folder URL of the selected menu item, radio or podcast.
 * Results are then requested into stationListLiveData, whose observer caches them and replaces the
 * adapter. Clicking a result asks the shared MainViewmodel for station details, and when they
 * arrive through onChanged the dialog closes. The viewmodel's fullscreen cover is turned off when
 * the view is created and back on when the dialog is dismissed.
 */
package de.elnobex.receiver.radio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import de.elnobex.receiver.MainViewmodel;
import de.elnobex.receiver.R;
import de.elnobex.receiver.app.CacheManager;
import de.elnobex.receiver.app.FocusGridLayoutManager;
import de.elnobex.receiver.app.Prefs;
import de.elnobex.receiver.models.FolderEnum;
import de.elnobex.receiver.models.RadioStation;
import de.elnobex.receiver.models.StationList;
import de.elnobex.receiver.models.Type;
import de.elnobex.receiver.network.Repository;

import java.util.List;

public class SearchFragment extends DialogFragment implements SearchAdapter.OnRecyclerItemClickListener,
		Observer<RadioStation>
{
    public static final String TAG = SearchFragment.class.getSimpleName();

    /***** views *****/
	private ProgressBar mProgressBar;
	private RecyclerView mRecyclerView;
	private EditText mSearchField;

	/***** adapter *****/
    private SearchAdapter mSearchAdapter;

	/***** viewmodel *****/
    private MainViewmodel mainViewmodel;
    /**
     * Created with the fragment; the Repository posts search results here, and the observer added
     * in onCreateView consumes them.
     */
    private MutableLiveData<StationList> stationListLiveData = new MutableLiveData<>();

	private void initAdapter(List<RadioStation> stations)
    {
		mSearchAdapter = new SearchAdapter(mRecyclerView, mProgressBar, this, stations);
    }

	private void initViews(View rootView)
    {
		// Five columns, matching SearchAdapter's COL_COUNT, which the adapter uses to find the
		// last row.
		FocusGridLayoutManager focusGridLayoutManager =
                new FocusGridLayoutManager(getActivity(), 5);

        mRecyclerView = rootView.findViewById(R.id.rv_search_list);
        mRecyclerView.setLayoutManager(focusGridLayoutManager);

		mProgressBar = rootView.findViewById(R.id.pb_search);

        mSearchField = rootView.findViewById(R.id.et_search);
		// Focus is requested here because showSoftKeyboard(true), called at the end, acts only on
		// the dialog's currently focused view.
		mSearchField.requestFocus();
		mSearchField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The previous action hides the keyboard and closes the dialog, and the search
				// action saves the text before searching; returning true consumes every editor
				// action, including those not handled here.
				if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
					showSoftKeyboard(false);
					dismiss();
				} else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String lastSearch = v.getText().toString();
					saveLastSearch(lastSearch);
					startSearch(lastSearch);
				}
				return true;
			}
		});

		// The last saved query, or an empty string if none was saved, is put back into the field.
		SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		String lastSearch = sharedPreferences.getString(Prefs.KEY_LAST_SEARCH, "");
		mSearchField.setText(lastSearch);

        // Cached results from the previous search are shown at once; if none are cached, no
        // adapter is set until a search returns.
        List<RadioStation> radioStations = CacheManager.readRadioStations(getActivity());
        if (radioStations != null && radioStations.size() > 0) {
			initAdapter(radioStations);
			mRecyclerView.setAdapter(mSearchAdapter);
        }

		showSoftKeyboard(true);
    }

	public static SearchFragment newInstance() {
		return new SearchFragment();
	}

	private void saveLastSearch(String lastSearch) {
		SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(Prefs.KEY_LAST_SEARCH, lastSearch);
		editor.apply();
	}

	private void showProgressBar(boolean show) {
		// isShown also requires visible ancestors, and the checks skip setting a visibility the
		// bar already has.
		if (show && !mProgressBar.isShown()) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else if (!show && mProgressBar.isShown()) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	private void showSoftKeyboard(boolean show) {
    	Dialog dialog = getDialog();
    	// Nothing happens when the dialog has no focused view; hiding uses that view's window
    	// token.
    	View currentFocus = dialog.getCurrentFocus();
    	if (currentFocus != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
			        Context.INPUT_METHOD_SERVICE);
			if (show) {
            	inputMethodManager.showSoftInput(currentFocus, 0);
			} else {
            	inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
		}
	}

	private void startSearch(String query) {
    	if (!TextUtils.isEmpty(query)) {
            showSoftKeyboard(false);

            // After 400 ms the cursor is moved to the end of the query text.
            mSearchField.postDelayed(new Runnable() {
                @Override public void run() {
                    mSearchField.setSelection(mSearchField.getText().length());
                }
            }, 400);

            showProgressBar(true);
            String nextUrl = "";
            // For any other menu item nextUrl stays empty and no request is made.
            if (mainViewmodel.getSelectedMenuItem() == MainViewmodel.SelectedMenuItem.radio) {
                RadioStation searchRadio = mainViewmodel.getFolderList().getStation(Type.RADIO, FolderEnum.SEARCH);
				nextUrl = searchRadio.getUrl();
            } else if (mainViewmodel.getSelectedMenuItem() == MainViewmodel.SelectedMenuItem.podcast) {
                RadioStation searchPodcast = mainViewmodel.getFolderList().getStation(Type.PODCAST, FolderEnum.SEARCH);
                nextUrl = searchPodcast.getUrl();
            }
            if (!TextUtils.isEmpty(nextUrl)) {
                // Every occurrence of the literal ":query:" in the search folder URL is replaced
                // with the URL-encoded query text.
                nextUrl = nextUrl.replace(":query:", Uri.encode(query));
                // Example: a search URL with ":query:" in it and the query "rock fm" is requested
                // with "rock%20fm" in place of ":query:".
                Repository.getInstance().requestFolders(nextUrl, stationListLiveData);
            }
        }
	}

	/**
	 * Fires when the details requested in onRecyclerItemClicked arrive; only their arrival
	 * matters, the station itself is not read here.
	 */
	@Override public void onChanged(RadioStation radioStation) {
    	showProgressBar(false);
		dismiss();
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle takes effect only if called before the dialog is created, so it runs in
		// onCreate.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // get viewmodel
        mainViewmodel = ViewModelProviders.of(getActivity()).get(MainViewmodel.class);

        mainViewmodel.enableFullscreenCover(false);

		View rootView = inflater.inflate(R.layout.fragment_search, container, false);

		initViews(rootView);

        stationListLiveData.observe(getViewLifecycleOwner(), new Observer<StationList>() {
            @Override public void onChanged(StationList stations) {
                showProgressBar(false);
                // The new list is cached first so the next opening of this dialog shows it; the
                // new adapter then replaces the old one, so paging starts over from this list.
                CacheManager.writeRadioStations(getActivity(), stations.getStations());
                initAdapter(stations.getStations());
				mRecyclerView.setAdapter(mSearchAdapter);
            }
        });

		mainViewmodel.onStationDetailsReceived().observe(getViewLifecycleOwner(), this);

        return rootView;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        mainViewmodel.onStationDetailsReceived().removeObserver(this);
    }

    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mainViewmodel.enableFullscreenCover(true);
    }

    @Override public void onRecyclerItemClicked(RadioStation station) {
		showProgressBar(true);
		// The progress bar stays visible until onChanged receives the details and dismisses the
		// dialog.
		mainViewmodel.requestStationDetails(station);
	}

	@Override public void onStop() {
		super.onStop();
		// When the fragment stops, the Repository is asked to cancel pending requests for this
		// class's TAG.
		Repository.getInstance().cancelPendingRequests(TAG);
	}
}
