package app.billing

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import b.b_2
import b.d_2
import b.e_2
import b.f_2
import b.g_2
import b.h_2
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.a_2
import com.android.billingclient.api.c_2

/**
 * Single shared instance. The lateinit callbacks and products must be assigned before the calls
 * that read them, or that first read throws UninitializedPropertyAccessException.
 */
object BillingManager : d_2, e_2, f_2, g_2, b_2 {
    /** Активити для запуска процесса покупки */
    lateinit var getBillingFlowPresentingActivity: () -> Activity
    lateinit var reloadView: () -> Unit
    lateinit var products: List<String>
    lateinit var setPrice: (productId: String, price: String) -> Unit

    /** Функция, вызываемая для каждого купленного продукта */
    lateinit var onCompletePurchase: (productId: String) -> Unit

    /** Клиент для всех взаимодействий с платежной системой */
    private lateinit var billingClient: a_2

    /**
     * Список карточек продукта
     * Карточка продукта содержит всю информацию о его параметрах, а также информацию о способах покупки
     */
    private val productDetailsList = mutableListOf<com.android.billingclient.api.e_2>()

    /** Для обработки вызовов основного потока */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Обработка списка покупок, пришедшего от сервиса биллинга
     * @param purchases список покупок
     */
    private fun handlePurchases(purchases: List<Purchase>) {
        // Only purchases whose c() is 1 are reported. Others are skipped, but reloadView still
        // runs once after the loop, even for an empty list.
        for (purchase in purchases) {
            // 1 — покупка совершена
            if (purchase.c() == 1) {
                // A purchase can carry several ids, and each gets its own onCompletePurchase call.
                for (productId in purchase.b()) {
                    // Nothing here filters repeats, so the same purchase is reported again each
                    // time it arrives from either path. onCompletePurchase must tolerate
                    // duplicates.
                    onCompletePurchase(productId)
                }
                // если покупка не подтверждена
                if (!purchase.f()) {
                    val acknowledgePurchaseParams = b.a_2.b()
                        .b(purchase.d())
                        .a()
                    billingClient.a(acknowledgePurchaseParams, this)
                }
            }
        }
        // переключить интерфейс во вкладке магазина в соответствии со списком покупок
        reloadView()
    }

    /**
     * Обработка результата операции, сейчас ничего не делает
     * @param billingResult результат операции
     */
    private fun handleResult(billingResult: com.android.billingclient.api.d_2) {}

    /** Обновление списка продуктов */
    private fun refreshProducts() {
        queryProductDetails()
    }

    /**
     * Метод получения распарсенного списка продуктов
     * @param billingResult результат выполнения запроса
     * @param productDetailsList список полученных продуктов
     */
    private fun handleProductDetails(
        billingResult: com.android.billingclient.api.d_2,
        productDetailsList: MutableList<com.android.billingclient.api.e_2>,
    ) {
        handleResult(billingResult)
        // 0 — успешный ответ
        if (billingResult.b() == 0) {
            productDetailsList.forEach {
                // Expects a() to be non-null for every returned product; otherwise !! throws
                // inside the posted block on the main thread.
                setPrice(it.b(), it.a()!!.a())
            }
        }
        // Appended whatever the result code, and never cleared. Repeated refreshes add the same
        // ids again.
        this.productDetailsList.addAll(productDetailsList)
    }

    /**
     * Метод обработки обновлённого списка покупок
     * @param billingResult результат выполнения запроса
     * @param purchases list of received purchases
     */
    private fun handleQueriedPurchases(billingResult: com.android.billingclient.api.d_2, purchases: MutableList<Purchase>?) {
        handleResult(billingResult)
        // A non-zero code or a null list is dropped without calling handlePurchases, so reloadView
        // does not run then.
        if (billingResult.b() == 0) {
            if (purchases != null) {
                handlePurchases(purchases)
            }
        }
    }

    /**
     * Метод получения списка покупок из localCache
     * @param billingResult результат выполнения запроса
     * @param purchases список полученных покупок
     */
    private fun handlePurchasesUpdate(billingResult: com.android.billingclient.api.d_2, purchases: MutableList<Purchase>) {
        handleResult(billingResult)
        if (billingResult.b() == 0) {
            handlePurchases(purchases)
        }
    }

    /**
     * Метод целенаправленной покупки продукта (запускает окно GooglePlay)
     * @param product токен продукта, который запрашиваем
     */
    @JvmStatic
    fun launchPurchaseFlow(product: String) {
        // Lookup by id in the cached details. An id that was never loaded starts no flow and
        // reports nothing.
        productDetailsList.forEach {
            // нашли нужный продукт
            if (it.b() == product) {
                // формирование структуры параметров
                val productDetailsParamsList = listOf(
                    c_2.b_2.a()
                        .b(it)
                        .a()
                )
                val billingFlowParams = c_2.a()
                    .b(productDetailsParamsList)
                    .a()

                // запуск Activity
                billingClient.b(getBillingFlowPresentingActivity(), billingFlowParams)
                // Stops at the first match, so later duplicate entries for the same id are never
                // used.
                return
            }
        }
    }

    /** Запрос покупок из localCache */
    @JvmStatic
    fun queryPurchases() {
        // формирование структуры параметров
        val queryPurchasesParams = h_2.a()
            .b("inapp")
            .a()
        // запрос покупок
        billingClient.e(
            queryPurchasesParams,
            this
        )
    }

    /** Построение клиента billingClient */
    @JvmStatic
    fun initialize(context: Context) {
        billingClient = a_2.c(context)
            .c(this /* PurchasesUpdatedListener */)
            .b()
            .a()

        billingClient.f(this)
    }

    /** Ответ на запрос получения списка продуктов */
    override fun a(
        billingResult: com.android.billingclient.api.d_2,
        productDetailsList: MutableList<com.android.billingclient.api.e_2>
    ) {
        // Posting to the main looper means setPrice and the list update always run on the main
        // thread.
        handler.post { handleProductDetails(billingResult, productDetailsList) }
    }

    /** Ответ с обновлённым списком покупок (список может отсутствовать) */
    override fun b(
        billingResult: com.android.billingclient.api.d_2,
        purchases: MutableList<Purchase>?
    ) {
        // The list may be null here; handleQueriedPurchases checks for it.
        handler.post { handleQueriedPurchases(billingResult, purchases) }
    }

    /** Ответ на подтверждение покупки */
    override fun c(billingResult: com.android.billingclient.api.d_2) {
    }

    /** Статус сервиса биллинга */
    override fun d(billingResult: com.android.billingclient.api.d_2) {
        handleResult(billingResult)
        // Products are requested only when d gets code 0; nothing here retries on other codes.
        if (billingResult.b() == 0) {
            handler.post { refreshProducts() }
        }
    }

    /** Ответ на запрос получения купленных продуктов */
    override fun e(
        billingResult: com.android.billingclient.api.d_2,
        purchaseList: MutableList<Purchase>
    ) {
        handler.post { handlePurchasesUpdate(billingResult, purchaseList) }
    }

    /** Уведомляет об отключении от сервиса биллинга */
    override fun f() {}

    /**
     * Запрос списка id продуктов
     * Ответ придёт в метод handleProductDetails
     */
    fun queryProductDetails() {
        val productList = products.map {
            // каждый продукт задаётся двумя параметрами
            com.android.billingclient.api.f_2.b_2.a()
                .b(it) // id
                .c("inapp") // тип продукта
                .a()
        }.toList()
        // With an empty products list no request is sent, handleProductDetails never runs and no
        // prices are set.
        if (productList.isNotEmpty())
            billingClient.d(
                com.android.billingclient.api.f_2.a()
                    .b(productList)
                    .a(),
                this /* ProductDetailsResponseListener */
            )
    }
}
