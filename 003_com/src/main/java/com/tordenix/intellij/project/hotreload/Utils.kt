/*
 * Sends Arthas commands over HTTP and wraps SSH execution so that failures end the hot-reload
 * session instead of throwing. Each command function builds a JSON body with action "exec" and
 * passes it to requestArthas, which posts it to HotReloadSession.arthasURI. On any failure,
 * requestArthas stops the remote Arthas, clears the session and returns null, so callers see null
 * rather than an exception. The URI, ports, PID, javaHome and connection all live in
 * HotReloadSession and must be set by connectTarget before any command here is sent.
 */
package com.tordenix.intellij.project.hotreload

import com.tordenix.commons.ssh.IConnection
import com.tordenix.intellij.core.EventTypeEnum
import com.tordenix.intellij.project.hotreload.model.HotReloadSession
import com.tordenix.intellij.util.PluginUtils
import com.google.gson.JsonParser
import com.intellij.openapi.project.Project

import java.io.IOException
import java.nio.charset.StandardCharsets

import org.apache.http.client.config.RequestConfig
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.CloseableHttpClient
import org.apache.http.impl.client.HttpClients
import org.apache.http.util.EntityUtils

const val TAB_NAME = "热部署"


const val PAGE_NUMBER = 1
const val PAGE_SIZE = 999

const val DEST = "/tmp/hot-reload/"

const val DOC_URL = "https://help.aliyun.com/document_detail/381077.html"

const val ARTHAS_REMOTE_SITE =  "/tmp/hot-reload/arthas-pack/arthas-boot.jar"


/**
 * The `!!` turns a null receiver into an exception caught below, so a missing connection returns
 * null just like a failed command, and setting isConnected to false triggers the session teardown
 * observer.
 */
fun IConnection?.safeExec(command: String, project: Project): String? {
    try {
        return this!!.execute(command)
    } catch (e: Exception) {
        e.printStackTrace()
        PluginUtils.stat(EventTypeEnum.HOT_RELOAD_SSH_CONNECT_ERROR)
        HotReloadSession.isConnected = false
    }
    return null
}

/**
 * The extension and this function compile to the same JVM signature (IConnection, String,
 * Project), so the JvmName is needed to keep them from clashing.
 */
@JvmName("safeExecOn")
fun safeExec(connection: IConnection?, command: String, project: Project): String? = connection.safeExec(command, project)

/**
 * The same 5000 ms limit is used for the pool lease, the connect and each socket read, so a dead
 * tunnel fails one request within about five seconds.
 */
private val requestConfig = RequestConfig.custom()
    .setConnectionRequestTimeout(5000)
    .setConnectTimeout(5000)
    .setSocketTimeout(5000)
    .build()

fun getRequestConfig() = requestConfig

/**
 * Returns the response body as text without checking the HTTP status; a fresh client is created
 * and closed for every call.
 */
fun requestArthas(command: String): String? {
    lateinit var client: CloseableHttpClient
    try {
        client = HttpClients.createDefault()
        val httpPost = HttpPost()
        httpPost.uri = HotReloadSession.arthasURI
         httpPost.entity = StringEntity(command, StandardCharsets.UTF_8)
        httpPost.config = requestConfig
        val response = client.execute(httpPost)
        return EntityUtils.toString(response.entity)
    } catch (e: Exception) {
        e.printStackTrace()
        // The arthas endpoint is unreachable: stop the remote arthas and reset the session
        HotReloadSession.connection.execute("${HotReloadSession.javaHome} -jar /tmp/hot-reload/arthas-pack/arthas-boot.jar -c 'stop' --telnet-port ${HotReloadSession.arthasTelPort} --http-port ${HotReloadSession.arthasHttpPort} ${HotReloadSession.targetPID}")
        // The teardown below closes the local forwarding socket and the SSH connection, so a
        // single failed request ends the whole session.
        PluginUtils.stat(EventTypeEnum.HOT_RELOAD_HTTP_CONNECT_ERROR)
        HotReloadSession.hotReloadWindow?.freshReloadHistory(HashMap())
        // Close errors are swallowed so that the remaining fields are still reset.
        try {
            HotReloadSession.ssHolder?.close()
        } catch (e: Exception) {
        }
        HotReloadSession.ssHolder = null
        HotReloadSession.arthasURI = null

        try {
            HotReloadSession.connection.close()
        } catch (e: Exception) {
        }
        // Setting isConnected to false only fires the observer if it was true; the observer then
        // repeats the same cleanup on already-cleared fields.
        HotReloadSession.isConnected = false
        return null
    } finally {
        client.close()
    }
}

@Throws(IOException::class)
fun retransformList(): String? {
    val command = """{
            "action":"exec",
            "command":"retransform -l"
            }
        """
    return requestArthas(command)
}

@Throws(IOException::class)
fun verifyVersion(): String? {
    return requestArthas(
        """{
            "action":"exec",
            "command":"version"
        }"""
    )
}


@Throws(IOException::class)
fun quitArthas() {
    requestArthas(
        """{
            "action":"exec",
            "command":"quit"
        }"""
    )
}


@Throws(IOException::class)
fun retransform(classFileName: String): String? {
    val command = """{
            "action":"exec",
            "command":"retransform /tmp/hot-reload/class/${classFileName}"
        }"""
    return requestArthas(command)
}


@Throws(IOException::class)
fun retransformWithLocation(location: String): String? {
    val command = """{
            "action":"exec",
            "command":"retransform ${location}"
        }"""
    return requestArthas(command)
}

@Throws(IOException::class)
fun deleteEntry(entryId: Int) {
    val command =
        """{
            "action":"exec",
            "command":"retransform -d ${entryId}"
        }"""
    requestArthas(command)
}

fun retransformWithClassPattern(fullyQualifiedClassName: String) {
    requestArthas(
        """{
        "action": "exec",
        "command": "retransform --classPattern ${fullyQualifiedClassName}"
        }""".trimIndent()
    )
}

@Throws(IOException::class)
fun dumpClassFile(fullyQualifiedClassName: String): String? {

    val command =
        """{
            "action":"exec",
            "command":"dump -d /tmp/hot-reload/class/ ${fullyQualifiedClassName}"
        }"""
    val res = requestArthas(command)
    // Expects a reply shaped like body.results[0].dumpedClasses[0].location and returns the remote
    // path of the dumped class file.
    val location = JsonParser().parse(res).asJsonObject["body"].asJsonObject["results"].asJsonArray[0]
        .asJsonObject["dumpedClasses"].asJsonArray[0].asJsonObject["location"].asString
    return location
}

fun isArthasClose():Boolean{
    var isClose :Boolean = false
    try{
        var s :String? = verifyVersion()
        // True only when the version reply text contains "3.5"; a null reply or an exception
        // leaves it false, which connectTarget treats as a failed connection.
        isClose = s?.contains("3.5") ?: false
    }catch (e: Exception){
        println("无法连接 arthas"  )
    }
    return isClose
}
