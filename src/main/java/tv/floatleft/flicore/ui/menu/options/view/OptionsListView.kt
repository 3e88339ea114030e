/*
 * Shows the options menu as a ListView of mixed rows, section headers and selectable menu items,
 * all held as key and value entries. setOptions installs a new adapter over the given list, and
 * the adapter picks each row's layout by whether the entry's value is a MenuItem. Clicks on item
 * rows go back to the presenter.
 */
package tv.floatleft.flicore.ui.menu.options.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.vast.applyDefaultFont
import tv.floatleft.flicore.ui.menu.options.presenter.OptionsListPresenter
import tv.floatleft.flicore.util.Localization

/**
 * Option list view implementation.
 */

class OptionsListView @JvmOverloads constructor(
        ctx: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(
        ctx,
        attrs,
        defStyleAttr
), OptionsListContract {
    override var presenter: OptionsListPresenter? = null

    init {
        inflate(ctx, R.layout.options_list, this)
    }

    override fun setOptions(options: ArrayList<Map.Entry<String?, Any>>) {
        val adapter = OptionsAdapter(
                context,
                options
        )

        with(
                findViewById<ListView>(R.id.optionsList)
        ) {
            itemsCanFocus = true
            setAdapter(adapter)
        }
        adapter.notifyDataSetChanged()

        // Selection starts on the first row; the click listener is replaced on each call so it
        // reads the list passed in last.
        findViewById<ListView>(R.id.optionsList).setSelection(0)
        findViewById<ListView>(R.id.optionsList)
                .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                with(
                        options[position]
                ) {
                    // Only entries whose value is a MenuItem reach the presenter, so clicks on
                    // header rows do nothing.
                    if (value is FLIConfigModel.MenuItem) presenter?.onOptionSelected(this as Map.Entry<String, FLIConfigModel.MenuItem>)
                }
            }
        }
    }

    /**
     * Resource id -1 is passed because getView inflates its own layouts and never uses the
     * adapter's default one.
     */
    private class OptionsAdapter(
            context: Context,
            private val options: ArrayList<Map.Entry<String?, Any>>
    ) : ArrayAdapter<Map.Entry<String?, Any>>(
            context,
            -1,
            options
    ) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // convertView is ignored, so every call inflates a new row and a new holder.
            val holder = ViewHolder()
            val inflater = LayoutInflater.from(context)

            // Item rows use the key plus the button accessibility suffix as content description,
            // while header rows use the key alone and are disabled so they cannot be picked.
            val view = if (options[position].value is FLIConfigModel.MenuItem) {
                inflater.inflate(
                        R.layout.option_item,
                        parent,
                        false
                ).also {
                    it.contentDescription = options[position].key + context.resources.getString(R.string.button_accessibility)

                    holder.label = it.findViewById(R.id.optionLabel)
                }
            } else {
                inflater.inflate(
                        R.layout.option_header,
                        parent,
                        false
                ).also {
                    it.contentDescription = options[position].key
                    it.isEnabled = false

                    holder.label = it.findViewById(R.id.optionHeader)
                }
            }

            // The entry key is looked up through Localization to get the shown text; for the USER
            // section this key is the user id.
            holder.label?.text = Localization.getString(context, options[position].key)

            holder.label?.apply {
                this.applyDefaultFont()
            }

            return view;
        }

        private class ViewHolder {
            var label: TextView? = null
        }
    }
}
