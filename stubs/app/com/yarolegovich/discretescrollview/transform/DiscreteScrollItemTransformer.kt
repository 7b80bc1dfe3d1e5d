// Stand-in for the discrete carousel library: changes an item by its distance from the centre.
package com.yarolegovich.discretescrollview.transform

import android.view.View

interface DiscreteScrollItemTransformer {
    fun transformItem(item: View, position: Float)
}
