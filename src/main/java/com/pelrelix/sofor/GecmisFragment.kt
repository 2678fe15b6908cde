/*
 * Shows the delivered work orders in a list. Once the view exists, it sets up a RecyclerView with
 * an adapter and dividers, plus a swipe-to-refresh that reloads the data. loadGecmis fetches every
 * work order through ApiHelper and keeps those whose status is "teslim_edildi". Back on the UI
 * thread, it shows either the list or the empty state. The viewReady flag stops loads and late
 * callbacks from touching views that were released in onDestroyView.
 */
package com.pelrelix.sofor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelrelix.sofor.adapter.GecmisAdapter
import com.pelrelix.sofor.api.ApiHelper

class GecmisFragment : Fragment() {

    private var recyclerView: RecyclerView? = null
    private var emptyState: View? = null
    private var progressBar: ProgressBar? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var adapter: GecmisAdapter? = null
    /**
     * True only between view binding and onDestroyView, since responses can arrive after the views
     * are released.
     */
    private var viewReady = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_gecmis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.rvGecmis)
        emptyState = view.findViewById(R.id.emptyStateGecmis)
        progressBar = view.findViewById(R.id.progressBarGecmis)
        swipeRefresh = view.findViewById(R.id.swipeRefreshGecmis)

        // Starts empty; updateData replaces the rows after a successful load.
        adapter = GecmisAdapter(emptyList())
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))

        swipeRefresh?.setColorSchemeResources(R.color.accent)
        swipeRefresh?.setOnRefreshListener { loadGecmis() }

        // Set only after every view and the adapter are bound, so the first load finds them all.
        viewReady = true
        loadGecmis()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the flag makes any pending callback return without touching views.
        viewReady = false
        recyclerView = null
        emptyState = null
        progressBar = null
        swipeRefresh = null
        adapter = null
    }

    fun loadGecmis() {
        // Also runs from the refresh listener.
        if (!viewReady) return
        progressBar?.visibility = View.VISIBLE
        ApiHelper.getTumIsEmirleri(
            onSuccess = { liste ->
                // Sadece teslim edilen işleri filtrele
                val teslimEdilenler = liste.filter { it.durum == "teslim_edildi" }
                activity?.runOnUiThread {
                    // If the user leaves before the response arrives, the callback does nothing
                    // here.
                    if (!viewReady) return@runOnUiThread
                    progressBar?.visibility = View.GONE
                    swipeRefresh?.isRefreshing = false

                    // With no delivered orders, the adapter keeps its old rows but the list is
                    // hidden.
                    if (teslimEdilenler.isEmpty()) {
                        recyclerView?.visibility = View.GONE
                        emptyState?.visibility = View.VISIBLE
                    } else {
                        recyclerView?.visibility = View.VISIBLE
                        emptyState?.visibility = View.GONE
                        adapter?.updateData(teslimEdilenler)
                    }
                }
            },
            onError = { hata ->
                activity?.runOnUiThread {
                    if (!viewReady) return@runOnUiThread
                    progressBar?.visibility = View.GONE
                    swipeRefresh?.isRefreshing = false
                    // requireContext is reached only after the viewReady check has passed.
                    Toast.makeText(requireContext(), hata, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }
}
