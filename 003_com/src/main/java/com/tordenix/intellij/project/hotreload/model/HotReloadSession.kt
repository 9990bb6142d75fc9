/*
 * Holds the state of one hot-reload connection to a remote JVM, reached over SSH with Arthas
 * attached to it. connectTarget makes sure the Arthas pack is unpacked under /tmp/hot-reload and
 * picks or reuses ports stored in a file named after the PID. It then finds the java binary
 * through /proc, attaches Arthas and forwards a local port to Arthas's HTTP port on a background
 * thread. Once the tunnel is up, it sets arthasURI and checks the version reply. Callers must set
 * connection, targetPID and targetProcessInfo first; setting isConnected to false is the central
 * teardown path that clears the socket, the URI and the window history.
 */
package com.tordenix.intellij.project.hotreload.model

import com.tordenix.commons.log.ILog
import com.tordenix.commons.ssh.HostSettings
import com.tordenix.commons.ssh.IConnection
import com.tordenix.commons.ssh.IConnectionManager
import com.tordenix.commons.ssh.sshj.SshjConnection
import com.tordenix.intellij.arthas.ArthasUtils
import com.tordenix.intellij.core.EventTypeEnum
import com.tordenix.intellij.project.hotreload.deleteEntry
import com.tordenix.intellij.project.hotreload.isArthasClose
import com.tordenix.intellij.project.hotreload.quitArthas
import com.tordenix.intellij.project.hotreload.retransformList
import com.tordenix.intellij.project.hotreload.retransformWithClassPattern
import com.tordenix.intellij.project.hotreload.safeExec
import com.tordenix.intellij.project.hotreload.ui.HotReloadWindow
import com.tordenix.intellij.service.NotificationService
import com.tordenix.intellij.service.PersistService
import com.tordenix.intellij.util.PluginUtils
import com.google.gson.JsonParser
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import net.schmizz.sshj.connection.channel.direct.Parameters
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import kotlin.properties.Delegates


/**
 * Both are filled by the init block with the local temporary copy of the bundled archive.
 */
var LOCAL_TEMP_JAR_NAME: String = ""

var LOCAL_TEMP_JAR_PATH: String = ""


object HotReloadSession {
    /**
     * Acts only on a real change; the switch to false refreshes the window with an empty history
     * and closes the forwarding socket and the SSH connection.
     */
    var isConnected: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            hotReloadWindow?.updateConnectState()
            if (!newValue){
                hotReloadWindow?.freshReloadHistory(HashMap())
                ssHolder?.close()
                ssHolder = null
                arthasURI = null
                connection.close()
            }
        }
    }

    /**
     * These defaults are replaced in connectTarget by saved or randomly chosen ports.
     */
    var arthasHttpPort = 8563

    var arthasTelPort = 3658

    var arthasURI : URI? = null
    
    @JvmStatic
    lateinit var connection: IConnection

    var forwardConnection: IConnection? = null

    var targetPID: String? = null

    var targetProcessInfo: String? = null

    lateinit var javaHome: String

    /**
     * Written by the forwarding thread and polled by isNetReady on the calling thread, so it is
     * marked volatile for visibility.
     */
    @Volatile
    var ssHolder : ServerSocket? = null

    var settings : HostSettings? = null

    var hotReloadWindow : HotReloadWindow? = null

    @JvmStatic
    var hostService = ServiceManager.getService(PersistService::class.java).hostService

    /**
     * Runs on first access of the object: the bundled archive is copied to a temporary file that
     * is deleted when the JVM exits.
     */
    init {
        val inputStream = ArthasUtils::class.java.getResourceAsStream("/exec/arthas-pack.tar.gz")
        val tempJar = File.createTempFile("arthas-pack", ".tar.gz")
        val target = Paths.get(tempJar.toURI())
        Files.copy(inputStream, target, StandardCopyOption.REPLACE_EXISTING)
        tempJar.deleteOnExit()
        LOCAL_TEMP_JAR_PATH = tempJar.absolutePath
        LOCAL_TEMP_JAR_NAME =  tempJar.name
    }

    @JvmStatic
    fun connectTarget(project: Project, settings : HostSettings){
        this.settings = settings

        // The first space-separated token of targetProcessInfo is compared with the SSH user; for
        // example, "admin 1234 java" gives "admin".
        if (null != targetProcessInfo && settings.user != targetProcessInfo!!.split(" ")[0]){
            NotificationService.getInstance(project)
                .balloonError("热部署连接失败", "请确保启动 Java 进程的用户和 Host 登陆用户一致")
            return
        }

        safeExec(connection, "mkdir -p /tmp/hot-reload/", project)
        val list = safeExec(connection,"ls /tmp/hot-reload/", project)

        // 探测 jar 包上传
        val isTarExsit = list?.contains("arthas-pack.tar.gz") ?: false
        if (!isTarExsit){
            // The upload keeps the temporary file's generated name, so the next command renames it
            // to the fixed name that later checks look for.
            connection.upload(LOCAL_TEMP_JAR_PATH, "/tmp/hot-reload/", ILog.LOG4J)
            safeExec(connection, "mv /tmp/hot-reload/$LOCAL_TEMP_JAR_NAME /tmp/hot-reload/arthas-pack.tar.gz", project)
        }
        //探测解压后的 jar 包是否存在
        val arthasExsit = safeExec(connection, "ls /tmp/hot-reload/", project)?.contains("arthas-boot.jar") ?: false
        if (!arthasExsit){
            try{
                connection.execute("tar -xzvf /tmp/hot-reload/arthas-pack.tar.gz -C /tmp/hot-reload/")
            } catch (e : Exception) {
                e.printStackTrace()
                PluginUtils.stat(EventTypeEnum.HOT_RELOAD_ARTHAS_START_ERROR)
                NotificationService.getInstance(project).balloonError("热部署连接失败", "工具上传失败")
                return
            }
        }

        // 读取上次使用的端口
        var lastConfig = ""
        try {
            // The port file holds "telnetPort httpPort", for example "3658 8563\n", which gives
            // telnet 3658 and HTTP 8563 below.
            lastConfig = connection.execute("cat /tmp/hot-reload/$targetPID").toString()
        } catch (ignore: Exception) {}

        if (lastConfig.isBlank()){
            // The second call excludes the first port, so the two ports always differ.
            arthasHttpPort = findUseablePort()
            arthasTelPort = findUseablePort(arthasHttpPort)
        } else {
            arthasTelPort = lastConfig.split(" ")[0].toInt()
            arthasHttpPort = lastConfig.split(" ")[1].split("\n")[0].toInt()
        }
        // 更新对应的端口列表
        safeExec(connection, "echo '$arthasTelPort $arthasHttpPort' > /tmp/hot-reload/$targetPID", project)

        // 获取 JAVA_HOME
        try {
            // In the listing, the "exe" line is a symlink such as "exe -> /opt/jdk/bin/java"; the
            // text after "-> " is that java binary, which later commands run directly with -jar.
            val list = connection.execute("ls -ali /proc/$targetPID")
            val procDirc = list.split("\n")
                .first { it.contains("exe") }
            javaHome = procDirc.split("-> ")[1]
        } catch (e: Exception) {
            e.printStackTrace()
            NotificationService.getInstance(project)
                .balloonError("热部署连接失败", "获取 JAVA_HOME 失败")
        }

        try {
            // --attach-only loads Arthas into the target process with the chosen telnet and HTTP
            // ports, without opening an interactive client.
            connection.execute("$javaHome -jar /tmp/hot-reload/arthas-pack/arthas-boot.jar --attach-only $targetPID --telnet-port $arthasTelPort --http-port $arthasHttpPort")
        } catch (e : Exception){
            e.printStackTrace()
            PluginUtils.stat(EventTypeEnum.HOT_RELOAD_ARTHAS_START_ERROR)
            NotificationService.getInstance(project).balloonError("Arthas 启动失败", "请确保已安装 JDK 并在 ~/.bashrc 里面配置 JAVA_HOME，此外必须存在 JAVA_HOME/lib/tools.jar")
            return
        }

        // A separate SSH connection carries the forwarding; listen() blocks until the socket
        // closes, so it runs off the caller thread, and the finally closes ssHolder once listening
        // ends.
        Thread{
            try{
                forwardConnection = IConnectionManager.defaultManager().makeConnection(settings)
                forwardConnection!!.connect()

                val ssh = (forwardConnection as SshjConnection).sshClient
                val port: Int = findLocalUseablePort()
                val params = Parameters("127.0.0.1", port, "127.0.0.1", arthasHttpPort)
                ssHolder = ServerSocket()
                ssHolder!!.reuseAddress = true
                ssHolder!!.bind(InetSocketAddress(params.localHost, params.localPort))

                ssh.newLocalPortForwarder(params, ssHolder).listen()
            } catch (e: Exception){
                PluginUtils.stat(EventTypeEnum.HOT_RELOAD_PORTFORWARD_ERROR)
                isConnected = false
                e.printStackTrace()
            } finally {
                try{
                    ssHolder?.close()
                } catch (e : IOException){
                    e.printStackTrace()
                }
            }
        }.start()

        // If the local socket is not seen listening in time, the attached Arthas is stopped so it
        // does not stay resident in the target process.
        if (!isNetReady()){
            connection.execute("$javaHome -jar /tmp/hot-reload/arthas-pack/arthas-boot.jar -c 'stop' --telnet-port $arthasTelPort --http-port $arthasHttpPort $targetPID")
            PluginUtils.stat(EventTypeEnum.HOT_RELOAD_PORTFORWARD_ERROR)
            NotificationService.getInstance(project).balloonError("热部署连接失败，请检查网络后重试", "目标主机和进程信息：${settings.host}:$targetProcessInfo")
            return
        }

        // Requests go to the local end of the tunnel, so the URI uses ssHolder's bound port
        // instead of arthasHttpPort.
        arthasURI = URI("http://localhost:${ssHolder?.localPort}/api")

        if (!isArthasClose()){
            PluginUtils.stat(EventTypeEnum.HOT_RELOAD_ARTHAS_START_ERROR)
            NotificationService.getInstance(project).balloonError("热部署连接失败", "目标主机和进程信息：${settings.host}:$targetProcessInfo")
            return
        } else{
            freshRetransformHistory()
            isConnected = true
            PluginUtils.stat(EventTypeEnum.HOT_RELOAD_CONNECT)
            NotificationService.getInstance(project).balloonInfo("热部署连接成功！","目标主机和进程信息：${settings.host}:$targetProcessInfo")
        }
    }

    @JvmStatic
    fun disConnect(){
        // Arthas is told to quit before the tunnel closes, because requests can only reach it
        // through the tunnel.
        quitArthas()
        hotReloadWindow?.freshReloadHistory(HashMap())
        ssHolder?.close()
        ssHolder = null
        arthasURI = null
        connection.close()
        isConnected = false
    }

    /**
     * Reduces the list to one entry per fully qualified class name, keeping the smallest id and
     * deleting the others in Arthas. For example, ids 5 then 3 for one class: 5 is stored first,
     * then 3 replaces it and entry 5 is deleted.
     */
    fun processEntryList(origin : String?) : MutableMap<String,RetransformEntry>{
        val jsonObject = JsonParser().parse(origin).asJsonObject
        val originEntryList = jsonObject["body"].asJsonObject
            .getAsJsonArray("results")[0].asJsonObject
            .getAsJsonArray("retransformEntries")

        val retransformEntries = HashMap<String,RetransformEntry>()

        //遍历，每个全限定类名只保留一个条目
        for (index in 0 until (originEntryList.size())){
            val curEntry = parseJson2Entry(originEntryList[index])
            //存在相同的全限定类名
            if (retransformEntries.containsKey(curEntry.fullyQualifiedClassName)){
                val existEntry = retransformEntries[curEntry.fullyQualifiedClassName]!!
                //保留 id 较小的条目，删除另一条
                if (existEntry.id > curEntry.id){
                    retransformEntries.remove(existEntry.fullyQualifiedClassName)
                    retransformEntries[curEntry.fullyQualifiedClassName] = curEntry
                    deleteEntry(existEntry.id)
                } else {
                    deleteEntry(curEntry.id)
                }
            } else {
                retransformEntries[curEntry.fullyQualifiedClassName] = curEntry
            }
        }
        return retransformEntries
    }

    /**
     * Each resetHotReload call fetches the list again, so deletions made by earlier iterations are
     * already reflected.
     */
    fun resetAll(){
      processEntryList(retransformList())
          .entries
          .forEach {
              resetHotReload(it.key)
          }
        freshRetransformHistory()
    }

    @JvmStatic
    fun resetHotReload(fullyQualifiedClassName: String) {
        val map = processEntryList(retransformList())
        if (null != map[fullyQualifiedClassName]){
            deleteEntry(map[fullyQualifiedClassName]!!.id)
        }
        retransformWithClassPattern(fullyQualifiedClassName)
    }

    @JvmStatic
    fun freshRetransformHistory(){
        hotReloadWindow?.freshReloadHistory(processEntryList(retransformList()))
    }

    /**
     * Picks random ports in 9000..13000 inclusive until one is judged free on the remote host,
     * retrying when the pick equals `another`; a value of -1 means there is no port to avoid.
     */
    fun findUseablePort(another : Int = -1): Int{
        var curPort = (9000..13000).random()
        var success = false
        while (!success){
            try {
                // lsof 成功说明端口已被占用，换一个端口
                connection.execute("lsof -i:${curPort}")
                curPort = (9000..13000).random()
            } catch (ex: RuntimeException){
                if (another != -1 && another == curPort){
                    curPort = (9000..13000).random()
                } else {
                    success = true
                }
            }
        }
        return curPort
    }

    /**
     * Binding and then closing a ServerSocket proves a port in 9000..33000 was free at that
     * moment; taken ports raise IOException and the loop keeps trying.
     */
    fun findLocalUseablePort() : Int{
        while (true){
            try {
                val curPort = (9000..33000).random()
                val socket = ServerSocket(curPort)
                socket.close()
                return curPort
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Polls up to 20 times, 500 ms apart (about 10 s), for the forwarding socket to be bound and
     * visible to the OS tool.
     */
    private fun isNetReady(): Boolean{
        //判断是否为 Windows
        val property = System.getProperty("os.name")
        val is_windows = property.lowercase().contains("windows")
        if (is_windows){
            for (i in 0 until 20){
                if (null != ssHolder && ssHolder!!.localPort != -1){
                    val p = Runtime.getRuntime().exec("netstat -ano")
                    val str = p.inputStream.bufferedReader()
                        .use { it.readText() }
                    // On Windows, the netstat -ano output is searched for the port number as a
                    // substring.
                    if (str.contains(ssHolder?.localPort.toString())){
                        return true
                    }
                }
                Thread.sleep(500)
            }
        } else {
            for (i in 0 until 20){
                if (null != ssHolder && ssHolder!!.localPort != -1){
                    val p = Runtime.getRuntime().exec("lsof -i:${ssHolder?.localPort}")
                    val str = p.inputStream.bufferedReader()
                        .use { it.readText() }
                    // Elsewhere, any non-blank lsof output for the port counts as listening.
                    if (str.isNotBlank()){
                        return true
                    }
                }
                Thread.sleep(500)
            }
        }
        return false
    }

}
