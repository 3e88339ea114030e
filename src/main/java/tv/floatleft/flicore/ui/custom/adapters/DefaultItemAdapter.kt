/*
 * Adapts a nullable content list with the base item adapter's default layout and binding.
 */
package tv.floatleft.flicore.ui.custom.adapters

import tv.floatleft.flicore.data.domain.Content

class DefaultItemAdapter(items: List<Content>?) : ItemAdapter(items)
