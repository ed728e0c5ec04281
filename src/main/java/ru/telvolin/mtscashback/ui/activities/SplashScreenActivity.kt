/*
 * Chooses the first screen on launch. It shows the welcome video until that has been seen, then
 * registration while no auth token is stored, and otherwise fetches the profile, passing the
 * result to checkProfileStatus or an error to the sorry page. Independently, onCreate and onStart
 * both ask Firebase Dynamic Links for a link in the launching intent and pass any link found to
 * openDynamicLink, which reads its query parameters.
 */
package ru.telvolin.mtscashback.ui.activities

import android.net.Uri
import android.os.Bundle
import android.util.Log

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.Screens
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.telvolin.mtscashback.common.navigateToWelcomeVideo
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogSubcategory

class SplashScreenActivity : BaseMvpActivity(Screens.MAIN_SCREEN) {
    val TAG: String = javaClass.simpleName
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen_activity)

        if (!sharedPrefRepository.get().wasVideoShown) {
            navigateToWelcomeVideo()
        } else if (sharedPrefRepository.get().getAuthToken().isEmpty()) {
            navigateToRegistrationPage()
        } else {
            dataRepository.getUserProfile()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ checkProfileStatus(it) }, { navigateToSorryPage(it) })
        }
        Log.d(TAG, "onCreate")

        FirebaseDynamicLinks.getInstance().getDynamicLink(this.intent)
                .addOnSuccessListener { data ->
                    if (data != null) {
                        Log.d(TAG, "pendingDynamicLink " + data.link)
                        openDynamicLink(data.link)
                    }
                }
                .addOnFailureListener { exception -> Log.d(TAG, "getDynamicLinkFailure " + exception) }
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")

        // This runs on every start, so a link in the same intent is resolved again each time the
        // activity returns to the foreground, not only at creation.
        FirebaseDynamicLinks.getInstance().getDynamicLink(this.intent)
                .addOnSuccessListener { data ->
                    if (data != null) {
                        Log.d(TAG, "pendingDynamicLink " + data.link)
                        openDynamicLink(data.link)
                    }
                }.addOnFailureListener { exception -> Log.d(TAG, "getDynamicLinkFailure " + exception) }
    }

    /**
     * Get Dynamic Link Param
     * @param uri
     * @return true, if the screen param is unknown or lacks required params,
     *          otherwise - false
     */

    fun openDynamicLink(uri: Uri): Boolean {
        // Maps each parameter name to its value. A repeated name keeps only what getQueryParameter
        // returns for it, which is the first value.
        val queryMap = HashMap<String, String?>()

        Log.d(TAG, "Dynamick Link: " + uri)
        for (param in uri.queryParameterNames) {
            Log.d(TAG, "Uri param: " + param + "\nValue: " + uri.getQueryParameter(param))
            queryMap[param!!] = uri.getQueryParameter(param)
        }

        // Traces: ?screen=catalog&category=7 looks up category 7 and returns false, while
        // ?screen=catalog alone returns true. ?screen=catalog&category=x logs the parse error and
        // returns false. ?screen=news falls out of the when and returns true, and a link with no
        // screen parameter returns false.
        if (queryMap.containsKey("screen")) {
            when (queryMap["screen"]) {
            //Перейти в раздел покупки услуг
                "catalog" ->
                    if (queryMap.containsKey("category")) {
                        try {
                            navigateToCategory(Integer.parseInt(queryMap["category"]))
                            return false
                        } catch (e: NumberFormatException) {
                            Log.d(TAG, "Error parse numberic value from dynamic link. Param: category\nValue: " + queryMap["category"])
                            return false
                        }
                    } else {
                        return true
                    }

            //Перейти в раздел оказания помощи
                "support" -> return false

            //Перейти в настройки профиля пользователя
                "profile" -> return false

            }
            return true
        }
        return false
    }

    /**
     * Поиск категории для перехода с dynamic link.\n
     * Сам переход пока не выполняется.
     */
    fun navigateToCategory(categoryId: Int) {
        // Looks up the category by id; a null result for an unknown id leaves nothing more to do.
        val category = dataRepository.getCategoryById(categoryId)

        val categoryItems : List<CatalogSubcategory>?

        if (category != null) {
            categoryItems = category.subSections
        }
    }
}
