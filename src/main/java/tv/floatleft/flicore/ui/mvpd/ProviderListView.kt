/*
 * Shows the provider-selection step. showProviders fills an optional two-column grid of
 * most-popular provider logos and a one-column list of all providers. The search bar narrows that
 * list through the list adapter's Filter. The list button hides the grid and reveals the full list
 * with search. Taps on a country, a provider or the no-provider button are reported to delegate.
 * Filtering has no effect until showProviders has set the list adapter, because filterProviders
 * skips a missing one.
 */
package tv.floatleft.flicore.ui.mvpd

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView
import com.koushikdutta.ion.Ion
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getAuth
import tv.floatleft.flicore.data.domain.MvpdCountry
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.mvpd.presenter.ProvidersContract
import tv.floatleft.flicore.ui.mvpd.view.MvpdProvidersView
import tv.floatleft.flicore.vast.inflateView

class ProviderListView(ctx: Context) : RelativeLayout(ctx), SearchView.OnQueryTextListener, MvpdProvidersView {
    override var presenter: ProvidersContract? = null
    /**
     * Receives the user's choice: a country, a provider, or that they have no provider.
     */
    var delegate: MvpdLoginListener? = null

    /**
     * Runs the list adapter's filter with the query and does nothing while no adapter is set. The
     * cast relies on the adapter being Filterable, which ProviderListAdapter is.
     */
    private fun filterProviders(s: String?) {
        val recyclerView = findViewById<CustomRecyclerView>(R.id.providerList)
        if (recyclerView != null) {
            val adapter = recyclerView.adapter
            if (adapter != null) {
                val filter = (adapter as Filterable).filter
                filter?.filter(s)
            }
        }
    }

    /**
     * Binds each country's displayName into a country_item cell.
     */
    inner class CountryAdapter(private val countries: List<MvpdCountry>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val countryHolder = holder as CountryViewHolder
            // A null list gives a count of 0, so get is never reached on a null list.
            val country = countries?.get(position)

            (countryHolder.itemView.findViewById(R.id.label) as TextView).text = country?.displayName

            // Tapping a cell hands that country to delegate.onSuccess.
            countryHolder.itemView.setOnClickListener { delegate?.onSuccess(country) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = parent.inflateView(R.layout.country_item, false)
            return CountryViewHolder(cell)
        }

        override fun getItemCount(): Int {
            return countries?.size ?: 0
        }

        inner class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Grid of provider logos, loaded by Ion from each logoUrl; tapping a cell passes its provider
     * to the delegate.
     */
    inner class ProviderGridAdapter(private val providers: List<MvpdProvider>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val mvpdHolder = holder as ProviderGridViewHolder
            val provider = providers?.get(position)
            Ion.with(mvpdHolder.itemView.findViewById<View>(R.id.logo) as ImageView)
                    .load(provider?.logoUrl)
            mvpdHolder.itemView.setOnClickListener { delegate?.onError(provider) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = parent.inflateView(R.layout.provider_grid_item, false)
            return ProviderGridViewHolder(cell)
        }

        override fun getItemCount(): Int {
            return providers?.size ?: 0
        }

        inner class ProviderGridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Keeps the full list in providers and the visible subset in filteredProviders. Count and
     * binding read only the filtered list, so positions refer to the current search result.
     */
    inner class ProviderListAdapter(private val providers: List<MvpdProvider>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

        private var filteredProviders: List<MvpdProvider>? = providers
        /**
         * One filter instance serves every query and is what getFilter returns.
         */
        private val filter = ProviderFilter()

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val mvpdHolder = holder as ProviderViewHolder
            val provider = filteredProviders?.get(position)

            (mvpdHolder.itemView.findViewById<View>(R.id.title) as TextView).text = provider?.displayName
            mvpdHolder.itemView.setOnClickListener { delegate?.onError(provider) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = parent.inflateView(R.layout.provider_list_item, false)
            return ProviderViewHolder(cell)
        }

        override fun getFilter(): Filter {
            return filter
        }

        override fun getItemCount(): Int {
            return filteredProviders?.size ?: 0
        }

        inner class ProviderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        inner class ProviderFilter : Filter() {
            override fun performFiltering(charSequence: CharSequence?): Filter.FilterResults {
                val filterResults = Filter.FilterResults()
                // A null or blank query, such as only spaces, restores the full list.
                val usingFilteredList = !(charSequence == null || charSequence.isBlank())

                // This runs on the filter's worker thread, so the list is kept local here.
                // publishResults assigns it on the main thread before notifying.
                val filtered = when(usingFilteredList) {
                    // Case-insensitive substring match on displayName. For example, the query
                    // "cab" keeps "Cable A" and "CityCable".
                    true -> providers?.filter { it.displayName.contains(charSequence as CharSequence, ignoreCase = true) }
                    false -> providers
                }

                // Count is 0 when providers is null.
                filterResults.count = filtered?.size ?: 0
                filterResults.values = filtered
                return filterResults
            }

            /**
             * Runs on the main thread. A null result leaves filteredProviders null, so
             * getItemCount returns 0 and the list shows empty.
             */
            override fun publishResults(charSequence: CharSequence?, filterResults: Filter.FilterResults?) {
                filteredProviders = filterResults?.values as List<MvpdProvider>?
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Builds the step-1 layout and wires the search bar and both buttons; the lists stay empty
     * until showProviders is called.
     */
    init {
        View.inflate(ctx, R.layout.mvpd_list_view, this)

        val header = findViewById<TextView>(R.id.login_header)
        header.text = context.resources.getString(R.string.tve_signin_instructions_step1)

        val stepOne = findViewById<TextView>(R.id.step_1)
        stepOne.isSelected = true

        (findViewById(R.id.searchBar) as SearchView).setOnQueryTextListener(this)
        (findViewById(R.id.providerListButton) as Button).setOnClickListener {
            showProviderList()
        }
        (findViewById(R.id.noProviderButton) as Button).setOnClickListener {
            // Choosing no provider ends this step through delegate.onFinished.
            delegate?.onFinished()
        }
    }

    /**
     * Filters once more on submit and drops focus from the search bar; returning true tells the
     * SearchView the submit is handled.
     */
    override fun onQueryTextSubmit(s: String?): Boolean {
        filterProviders(s)
        (findViewById(R.id.searchBar) as SearchView).clearFocus()
        return true
    }

    /**
     * Filters on every keystroke, so the list follows the query as it is typed.
     */
    override fun onQueryTextChange(s: String?): Boolean {
        filterProviders(s)
        return true
    }

    /**
     * Each call installs fresh adapters, so the list shows all providers again even if the search
     * bar still holds text.
     */
    override fun showProviders(mostPopular: List<MvpdProvider>?, providers: List<MvpdProvider>?) {

        val countryList = findViewById<CustomRecyclerView>(R.id.countryList)
        // INVISIBLE hides the country list but keeps its space in the layout, unlike GONE.
        countryList.visibility = INVISIBLE

        // The most popular providers grid is only shown when enabled in the config
        if(getAuth().showProviderGrid) {
            findViewById<CustomRecyclerView>(R.id.providerGrid).apply {
                visibility = View.VISIBLE
                adapter = ProviderGridAdapter(mostPopular)
                // Two columns with vertical scrolling, not reversed.
                layoutManager = GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false)
            }
        }

        findViewById<CustomRecyclerView>(R.id.providerList).apply {
            visibility = View.VISIBLE
            adapter = ProviderListAdapter(providers)
            // A one-column GridLayoutManager lays the providers out as a plain vertical list.
            layoutManager = GridLayoutManager(context, 1, LinearLayoutManager.VERTICAL, false)
        }
    }

    /**
     * Leaves the most-popular grid for the full list: hides the grid and its button, then shows
     * search, the list and the no-provider button. A later showProviders call can make the grid
     * visible again.
     */
    private fun showProviderList() {
        findViewById<CustomRecyclerView>(R.id.providerGrid).visibility = GONE
        findViewById<Button>(R.id.providerListButton).visibility = GONE
        findViewById<SearchView>(R.id.searchBar).visibility = VISIBLE
        findViewById<CustomRecyclerView>(R.id.providerList).visibility = VISIBLE
        findViewById<Button>(R.id.noProviderButton).visibility = VISIBLE
    }
}
