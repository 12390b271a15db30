// Stand-in for the app's backend server (not available here): answers every ApiService path on 127.0.0.1 from uploads, tasks, serial numbers, orders and promo codes kept in memory; billing stays unpaid.
package com.cymezo.weddingphoto.stub

import com.cymezo.idPhotoVerify.model.bean.apiV2.LoginResultBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.OneClickPhoneBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.UserInfoBean
import com.cymezo.weddingphoto.data.AdverBean
import com.cymezo.weddingphoto.data.AliPayBean
import com.cymezo.weddingphoto.data.AppSwitchBean
import com.cymezo.weddingphoto.data.BaseCode
import com.cymezo.weddingphoto.data.ConfirmElectronicOrderBean
import com.cymezo.weddingphoto.data.GrantData
import com.cymezo.weddingphoto.data.GrantResult
import com.cymezo.weddingphoto.data.InfoOrderEle
import com.cymezo.weddingphoto.data.OrderInfoEleBean
import com.cymezo.weddingphoto.data.OrderListInfoEleBean
import com.cymezo.weddingphoto.data.PhoneNumberBean
import com.cymezo.weddingphoto.data.PhotoSN
import com.cymezo.weddingphoto.data.PhotographyBean
import com.cymezo.weddingphoto.data.PlatformBean
import com.cymezo.weddingphoto.data.ProblemBean
import com.cymezo.weddingphoto.data.ProblemResponseBean
import com.cymezo.weddingphoto.data.ProductResponse
import com.cymezo.weddingphoto.data.SerialNumberBean
import com.cymezo.weddingphoto.data.Spec
import com.cymezo.weddingphoto.data.TaskCode
import com.cymezo.weddingphoto.data.TaskIdResponse
import com.cymezo.weddingphoto.data.UpOriginalBean
import com.cymezo.weddingphoto.data.UserIDBean
import com.cymezo.weddingphoto.data.VersionBean
import com.cymezo.weddingphoto.data.WechatPayBean
import com.cymezo.weddingphoto.data.WechatPayResult
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.awt.image.RescaleOp
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * One server per test (port 0 binds a free port; [baseUrl] names the bound one). Every answer is
 * built from the request and the state below. Application errors come back as HTTP 200 with the
 * bean's `code`/`error` (the app reads those); only an unknown path is an HTTP 404.
 */
class StubServer(port: Int = System.getProperty("weddingphoto.stub.port")?.toInt() ?: 18080) {
    private val http: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    val port: Int = http.address.port
    val baseUrl = "http://127.0.0.1:${this.port}/"

    // Settings (app_switch, login_switch, spec, grants, polling); tests may set them.
    @Volatile var price = 990
    @Volatile var havePay = true
    @Volatile var printPlatformId = 1
    @Volatile var workTimeMessage = "客服工作时间：周一至周五 9:00-18:00"
    @Volatile var privacyAgreementsVersion = 1
    @Volatile var userAgreementsVersion = 1
    @Volatile var loginSwitch = "false"
    @Volatile var pollsInProgress = 1
    @Volatile var specName = "结婚登记照"
    @Volatile var unitPerPrinting = 4
    /** Whether the spec can be printed: its e-orders are then print orders (is_print). Every order keeps its print
     *  sheet in url_print, since the order detail page shows url_print[0] for any order. */
    @Volatile var printable = true
    @Volatile var backgroundColor = Color(0xD7, 0x1F, 0x26)
    @Volatile var miniProgramUser = "gh_wedding_coupon"
    val problems = mutableMapOf(
        "common_problem" to mutableListOf(
            ProblemBean("照片多久能做好？", "上传后约一分钟内生成。"),
            ProblemBean("如何取回电子照？", "在订单列表中保存到相册或发送到邮箱。")
        )
    )

    // What the server received and keeps; readable by tests.
    val requests = CopyOnWriteArrayList<String>()
    val feedback = CopyOnWriteArrayList<String>()
    val mails = CopyOnWriteArrayList<JsonObject>()
    @Volatile var signedIn: String? = null
        private set

    private class Task(val key: String) { var polls = 0; var fair = ""; var notFair = "" }
    private class Serial(val key: String, val taskId: String)
    private class Raw(val status: Int, val type: String, val data: ByteArray)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val lock = Any()
    private val issuedKeys = mutableSetOf<String>()
    private val uploads = mutableMapOf<String, ByteArray>()
    private val images = mutableMapOf<String, ByteArray>()
    private val tasks = mutableMapOf<String, Task>()
    private val serials = mutableMapOf<String, Serial>()
    private val orders = LinkedHashMap<String, InfoOrderEle>()
    private val grants = mutableSetOf<String>()
    private var seq = 0
    private val pool: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }

    init {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true")
        http.executor = pool
        http.createContext("/") { ex -> handle(ex) }
    }

    fun start() = http.start()

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    /** The payment notice a real pay provider would send: the order becomes paid and gets its extraction code. */
    fun markPaid(orderId: String): Boolean = synchronized(lock) {
        val order = orders[orderId] ?: return false
        pay(order)
        true
    }

    private fun pay(order: InfoOrderEle) {
        order.order_state = true
        if (order.extraction_code == null) order.extraction_code = (100000 + (Math.random() * 900000).toInt()).toString()
    }

    private fun handle(ex: HttpExchange) {
        try {
            val method = ex.requestMethod
            val path = ex.requestURI.path.trim('/')
            val body = ex.requestBody.readBytes()
            requests += "$method $path"
            val answer = synchronized(lock) { route(method, path, body, query(ex.requestURI.rawQuery)) }
            when (answer) {
                null -> send(ex, Raw(404, "text/plain; charset=utf-8", "no such path: $path".toByteArray()))
                is Raw -> send(ex, answer)
                else -> send(ex, Raw(200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray()))
            }
        } catch (e: Exception) {
            send(ex, Raw(500, "text/plain; charset=utf-8", e.toString().toByteArray()))
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, raw: Raw) {
        ex.responseHeaders.set("Content-Type", raw.type)
        ex.sendResponseHeaders(raw.status, if (raw.data.isEmpty()) -1 else raw.data.size.toLong())
        if (raw.data.isNotEmpty()) ex.responseBody.write(raw.data)
    }

    private fun route(m: String, p: String, body: ByteArray, q: Map<String, String>): Any? {
        val json = parse(body)
        val id = p.substringAfterLast('/')
        fun at(method: String, prefix: String) =
            m == method && p.startsWith(prefix) && p.length > prefix.length && '/' !in p.substring(prefix.length)
        return when {
            // Upload: a fresh key and the URL the app PUTs the JPEG to.
            m == "GET" && p == "original_oss_url" -> {
                val key = newId("up")
                issuedKeys += key
                UpOriginalBean(200, null, baseUrl + "upload/" + key, key)
            }
            at("PUT", "upload/") ->
                if (id in issuedKeys && body.isNotEmpty()) { uploads[id] = body; Raw(200, "text/plain", ByteArray(0)) }
                else Raw(403, "text/plain; charset=utf-8", "upload key not issued or empty body".toByteArray())
            at("GET", "image/") -> images[id]?.let { Raw(200, if (id.endsWith(".png")) "image/png" else "image/jpeg", it) }

            // Tasks and products.
            m == "POST" && p == "wedding_photo" -> {
                val key = json.str("key")
                if (key == null || key !in uploads) TaskIdResponse(404, "未找到上传的图片：$key")
                else newId("task").let { tasks[it] = Task(key); TaskIdResponse(200, null, it) }
            }
            m == "GET" && p == "wedding_photo/spec" -> {
                images["background.jpg"] = jpeg(BufferedImage(626, 413, BufferedImage.TYPE_INT_RGB).also {
                    val g = it.createGraphics(); g.color = backgroundColor; g.fillRect(0, 0, 626, 413); g.dispose()
                })
                Spec(200, null, Spec.Data(Spec.Detail(listOf(baseUrl + "image/background.jpg"))))
            }
            m == "POST" && p == "wedding_photo/serial_number" -> {
                val task = tasks[json.str("task_id")]
                when {
                    task == null || task.key != json.str("key") -> PhotoSN(404, "任务不存在")
                    task.fair.isEmpty() -> PhotoSN(409, "照片尚未制作完成")
                    else -> newId("SN").let { serials[it] = Serial(task.key, json.str("task_id")!!); PhotoSN(200, null, SerialNumberBean(it)) }
                }
            }
            at("GET", "wedding_photo/") -> {
                val task = tasks[id]
                when {
                    task == null -> ProductResponse(404, "任务不存在")
                    task.polls++ < pollsInProgress -> ProductResponse(482, "制作中")
                    else -> {
                        if (task.fair.isEmpty()) {
                            val original = uploads.getValue(task.key)
                            task.fair = "${id}_fair.jpg".also { images[it] = original }
                            task.notFair = "${id}_not_fair.jpg".also { images[it] = retouch(original) }
                        }
                        ProductResponse(200, null, ProductResponse.Product(baseUrl + "image/" + task.fair, baseUrl + "image/" + task.notFair))
                    }
                }
            }

            // Electronic orders.
            m == "POST" && p == "ele_order" -> {
                val sn = json.str("serial_number")
                val serial = serials[sn]
                val code = json.str("promotion_code")
                when {
                    serial == null -> ConfirmElectronicOrderBean(404, "序列号不存在")
                    code != null && !grants.remove(code) -> ConfirmElectronicOrderBean(403, "优惠码无效或已使用")
                    else -> {
                        val task = tasks.getValue(serial.taskId)
                        val isFair = json.bool("is_fair")
                        val orderId = "E" + System.currentTimeMillis() + String.format("%04d", ++seq)
                        val photo = if (isFair) task.fair else task.notFair
                        images["${orderId}_print.jpg"] = printSheet(images.getValue(photo))
                        val order = InfoOrderEle(
                            order_id = orderId, serial_number = sn!!, create_time = System.currentTimeMillis() / 1000,
                            is_fair = isFair, is_print = printable, url = listOf(baseUrl + "image/" + photo),
                            url_print = listOf(baseUrl + "image/${orderId}_print.jpg")
                        )
                        orders[orderId] = order
                        // A promo code the server granted makes the order free, i.e. paid at once.
                        if (code != null) pay(order)
                        ConfirmElectronicOrderBean(200, null, orderId)
                    }
                }
            }
            m == "GET" && p == "multi_back_ele_order" -> OrderListInfoEleBean(200, null, orders.values.reversed().map { it.copy() })
            at("GET", "multi_back_ele_order/") ->
                orders[id]?.let { OrderInfoEleBean(200, null, it.copy()) } ?: OrderInfoEleBean(404, "订单不存在")
            at("GET", "delete_ele_order/") ->
                if (orders.remove(id) != null) BaseCode(200) else BaseCode(404, "订单不存在")
            at("POST", "email/") -> {
                val order = orders[id]
                val to = json.str("user_email")
                when {
                    order == null -> BaseCode(404, "订单不存在")
                    to == null || !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(to) -> BaseCode(400, "邮箱地址格式不正确")
                    !order.order_state -> BaseCode(403, "订单未支付")
                    else -> { mails += json.deepCopy().apply { addProperty("order_id", id) }; BaseCode(200) }
                }
            }
            m == "POST" && p == "print_platform_picture_key" -> {
                val serial = serials[json.str("serial_number")]
                if (serial == null) PlatformBean(404, "序列号不存在")
                else tasks.getValue(serial.taskId).let { task ->
                    PlatformBean(200, null, baseUrl + "image/" + (if (json.bool("is_fair")) task.fair else task.notFair), specName, unitPerPrinting)
                }
            }

            // Billing: pay parameters only; nothing here marks an order paid.
            at("GET", "alipay/") -> {
                val order = orders[id]
                when {
                    order == null -> AliPayBean(404, "订单不存在")
                    order.order_state -> AliPayBean(409, "订单已支付")
                    else -> AliPayBean(200, null, alipayOrderString(order))
                }
            }
            at("GET", "wechat_pay/") -> {
                val order = orders[id]
                when {
                    order == null -> WechatPayBean(404, "订单不存在")
                    order.order_state -> WechatPayBean(409, "订单已支付")
                    else -> {
                        val nonce = newId("")
                        val prepay = "wx" + newId("").take(28)
                        val time = (System.currentTimeMillis() / 1000).toString()
                        val sign = sha256("noncestr=$nonce&package=Sign=WXPay&partnerid=stub&prepayid=$prepay&timestamp=$time").uppercase()
                        WechatPayBean(200, null, WechatPayResult(nonce, "stub", prepay, time, sign))
                    }
                }
            }

            // Switches, promotions and content.
            m == "GET" && p == "app_switch" -> AppSwitchBean(
                200, null, printPlatformId, price, havePay, workTimeMessage, privacyAgreementsVersion, userAgreementsVersion
            )
            m == "GET" && p == "link_resources/login_switch" -> PhotographyBean(200, null, loginSwitch)
            m == "POST" && p.startsWith("promo_code/activity/") && p.endsWith("/grant") && p.count { it == '/' } == 3 -> {
                val type = p.split('/')[2]
                val code = newId("PC").take(12).uppercase()
                grants += code
                val note = "username:$miniProgramUser#path:pages/coupon/index?activity=$type&code=$code"
                GrantData(200, null, mutableListOf(GrantResult(code, GrantResult.AdditionalParameters(note))))
            }
            at("GET", "problem/") -> ProblemResponseBean(200, null, problems[id] ?: emptyList<ProblemBean>())
            m == "GET" && p == "adver" -> if (q["type"].isNullOrEmpty()) AdverBean(400, "缺少广告位 type") else AdverBean(200)
            m == "GET" && p == "version_check" -> VersionBean(200)
            m == "GET" && p == "phonenumber" -> PhoneNumberBean(200)
            m == "GET" && p == "user_key" -> UserIDBean(200)
            m == "GET" && p == "personal_info/excel" -> TaskCode(200)
            m == "POST" && p == "feedback" ->
                if (json.size() == 0) BaseCode(400, "反馈内容为空") else { feedback += json.toString(); BaseCode(200) }

            // Sign-in: a plain stand-in that trusts the request.
            m == "POST" && p == "OAuth2/one_click_login/get_phone" ->
                json.str("token")?.let { OneClickPhoneBean(200, null, maskedPhone(it)) } ?: OneClickPhoneBean(400, "缺少 token")
            m == "POST" && p == "OAuth2/one_click_login" -> {
                val mobile = json.str("mobile")
                val token = json.str("token")
                if (mobile.isNullOrEmpty() || token.isNullOrEmpty()) LoginResultBean(400, "缺少手机号或 token")
                else { signedIn = mobile; LoginResultBean(200, null, sha256("$mobile:$token")) }
            }
            m == "POST" && p == "OAuth2/one_click_login_aliyun" -> {
                val token = json.str("token")
                if (token.isNullOrEmpty()) LoginResultBean(400, "缺少 token")
                else { signedIn = maskedPhone(token); LoginResultBean(200, null, sha256(token)) }
            }
            m == "GET" && p == "OAuth2/info" -> signedIn?.let { UserInfoBean(200, null, it) } ?: UserInfoBean(401, "未登录")
            m == "POST" && p == "OAuth2/bind" ->
                if (json.str("credential").isNullOrEmpty()) BaseCode(400, "缺少 credential") else BaseCode(200)
            m == "POST" && p == "user/cancellation" -> { signedIn = null; orders.clear(); BaseCode(200) }
            else -> null
        }
    }

    private fun newId(prefix: String) = prefix + UUID.randomUUID().toString().replace("-", "")

    private fun parse(body: ByteArray): JsonObject = try {
        JsonParser.parseString(String(body, Charsets.UTF_8)).takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    } catch (e: Exception) {
        JsonObject()
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.bool(name: String): Boolean = get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /** A phone number derived from a sign-in token, masked as the one-click providers return it. */
    private fun maskedPhone(token: String) = sha256(token).filter { it.isDigit() }.padEnd(6, '0').let { "1" + it.take(2) + "****" + it.substring(2, 6) }

    private fun alipayOrderString(order: InfoOrderEle): String {
        val biz = JsonObject().apply {
            addProperty("out_trade_no", order.order_id)
            addProperty("total_amount", String.format("%d.%02d", price / 100, price % 100))
            addProperty("subject", specName + "电子照")
            addProperty("product_code", "QUICK_MSECURITY_PAY")
        }
        val params = sortedMapOf(
            "app_id" to "stub", "method" to "alipay.trade.app.pay", "charset" to "utf-8", "sign_type" to "RSA2",
            "timestamp" to java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Date()), "version" to "1.0",
            "biz_content" to biz.toString()
        )
        params["sign"] = sha256(params.entries.joinToString("&") { "${it.key}=${it.value}" })
        return params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
    }

    private fun read(bytes: ByteArray): BufferedImage? = try { ImageIO.read(ByteArrayInputStream(bytes)) } catch (e: Exception) { null }

    private fun jpeg(img: BufferedImage): ByteArray {
        val rgb = if (img.type == BufferedImage.TYPE_INT_RGB) img else
            BufferedImage(img.width, img.height, BufferedImage.TYPE_INT_RGB).also { it.createGraphics().apply { drawImage(img, 0, 0, null); dispose() } }
        return ByteArrayOutputStream().also { ImageIO.write(rgb, "jpg", it) }.toByteArray()
    }

    /** The "not fair" (retouched) version: the uploaded photo, brightened. */
    private fun retouch(bytes: ByteArray): ByteArray {
        val img = read(bytes) ?: return bytes
        val rgb = BufferedImage(img.width, img.height, BufferedImage.TYPE_INT_RGB)
        rgb.createGraphics().apply { drawImage(img, 0, 0, null); dispose() }
        return jpeg(RescaleOp(1.08f, 14f, null).filter(rgb, null))
    }

    /** A 6-inch print sheet (1800x1200) holding four copies of the photo. */
    private fun printSheet(bytes: ByteArray): ByteArray {
        val img = read(bytes) ?: return bytes
        val sheet = BufferedImage(1800, 1200, BufferedImage.TYPE_INT_RGB)
        val g = sheet.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, 1800, 1200)
        for ((x, y) in listOf(247 to 164, 923 to 164, 247 to 627, 923 to 627)) g.drawImage(img, x, y, 626, 413, null)
        g.dispose()
        return jpeg(sheet)
    }

    companion object {
        /** Run command: starts a server on the given port (or -Dweddingphoto.stub.port / 18080) until the JVM ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = if (args.isNotEmpty()) StubServer(args[0].toInt()) else StubServer()
            server.start()
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            println("StubServer listening on ${server.baseUrl}")
        }
    }
}
