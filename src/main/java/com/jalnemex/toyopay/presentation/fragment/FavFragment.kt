/*
 * Shows the favourites list stored as a Gson JSON array in shared preferences and lets the user
 * delete entries. onCreateView parses that array into Item, passes it to FavAdapter, and switches
 * between the empty-state animation and the bag label by whether the list is empty. FavAdapter
 * calls back through FavItemClickAdapter; a delete removes the product, writes the whole list back
 * under the same key and refreshes the adapter. Item, favAdapter, animationView and
 * sharedPreferences are set in onCreateView, so the callbacks depend on it having run first.
 */
package com.jalnemex.toyopay.presentation.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.jalnemex.toyopay.R
import com.jalnemex.toyopay.data.model.Product
import com.jalnemex.toyopay.presentation.adapter.FavAdapter
import com.jalnemex.toyopay.presentation.adapter.FavItemClickAdapter
import com.jalnemex.toyopay.presentation.constants.Constants.Companion.FAVMODEL_LIST
import com.jalnemex.toyopay.presentation.constants.Constants.Companion.SHARED_PREF_NAME

class FavFragment : Fragment(), FavItemClickAdapter {

    lateinit var sharedPreferences: SharedPreferences
    lateinit var favRecView: RecyclerView
    lateinit var Item: ArrayList<Product>
    lateinit var favAdapter: FavAdapter
    lateinit var animationView: LottieAnimationView
    var sum = 0
    lateinit var totalPriceBagFrag: TextView


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_fav, container, false)
        favRecView = view.findViewById(R.id.favRecView)
        animationView = view.findViewById(R.id.animationViewFavPage)
        val emptyBagMsgLayout: LinearLayout = view.findViewById(R.id.emptyBagMsgLayout)
        val bagIcon: TextView = view.findViewById(R.id.MybagText)
        // Starting from an empty list keeps Item usable if the stored data is missing or fails to
        // parse below.
        Item = ArrayList<Product>()
        sharedPreferences = requireActivity().getSharedPreferences(
            SHARED_PREF_NAME,
            Context.MODE_PRIVATE
        )
        // The empty state is shown by default; the size check after loading decides what stays
        // visible.
        animationView.playAnimation()
        animationView.loop(true)
        bagIcon.visibility = View.GONE
        emptyBagMsgLayout.visibility = View.VISIBLE
        favRecView.layoutManager = LinearLayoutManager(context)
        favAdapter = FavAdapter(activity as Context, this)
        favRecView.adapter = favAdapter
        // Any exception in this block leaves Item as the empty list, so the empty-state branch
        // runs instead of a crash.
        try {
            val json: String = sharedPreferences.getString(FAVMODEL_LIST, "")!!
            val partItems: Array<Product> = Gson().fromJson(json, Array<Product>::class.java)
            Item = partItems.toCollection(ArrayList<Product>())
            Log.d("RESULT: ", Item.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        favAdapter.updateList(Item)
        // For example, a stored "[]" parses to zero products, so the animation and empty message
        // stay visible.
        if (Item.size == 0) {
            animationView.visibility = View.VISIBLE
            animationView.playAnimation()
            animationView.loop(true)
            bagIcon.visibility = View.GONE
            emptyBagMsgLayout.visibility = View.VISIBLE
        } else {
            emptyBagMsgLayout.visibility = View.GONE
            bagIcon.visibility = View.VISIBLE
            animationView.pauseAnimation()
        }
        return view
    }

    override fun onItemDeleteClick(product: Product) {
        // Removes only the first element equal to product under Product's equals; if none matches,
        // the list is saved unchanged.
        Item.remove(product)
        // The full list is serialised again and replaces the stored array; apply writes it in the
        // background.
        sharedPreferences.edit().putString(FAVMODEL_LIST, Gson().toJson(Item)).apply()
        favAdapter.updateList(Item)
        // With the last one gone, the empty message shows again as it does on opening
        if (Item.size == 0) {
            // view is null once the fragment's view is destroyed, and then these lookups do
            // nothing.
            view?.findViewById<View>(R.id.emptyBagMsgLayout)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.MybagText)?.visibility = View.GONE
            animationView.playAnimation()
        }
    }

    /**
     * Update clicks from FavAdapter have no effect on this screen.
     */
    override fun onItemUpdateClick(product: Product) {
    }
}
