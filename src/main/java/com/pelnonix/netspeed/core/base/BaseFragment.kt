/*
 * Base for fragments. onCreateView inflates fragmentProperties.layoutRes, and onViewCreated then
 * calls init(), so subclasses set up their views there once the view exists. Dependencies come
 * lazily from the nearest Kodein container.
 */
package com.pelnonix.netspeed.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pelnonix.netspeed.core.model.FragmentProperties
import com.pelnonix.netspeed.service.SharedPrefService
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

abstract class BaseFragment : Fragment(), KodeinAware {

    // 所在Activity的Kodein容器
    override val kodein: Kodein by closestKodein()

    val TAG: String = this::class.java.simpleName

    abstract val fragmentProperties: FragmentProperties

    val sp: SharedPrefService by instance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(fragmentProperties.layoutRes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, so the view is already the fragment's view when init() starts.
        init()
    }

    /**
     * view创建完成后调用
     */
    open fun init() {
    }
}
