package com.example.data.api

import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class BilibiliDownloaderEngineDurlDeferred(
    private val engine: BilibiliDownloaderEngine,
    private val bvid: Ref.ObjectRef<String>,
    private val aid: Ref.LongRef,
    private val cid: Ref.LongRef
) {
    /**
     * This is the same request as the DASH variant, but with the html5 platform flag and different
     * fnval and qn values.
     */
    operator fun invoke(): JSONObject {
        return engine.fetchUgcPlayUrlJson(
            bvid.element,
            aid.element,
            cid.element,
            fnval = 1,
            qn = 80,
            platformHtml5 = true
        )
    }
}
