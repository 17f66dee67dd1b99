package com.example.data.api

import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class BilibiliDownloaderEngineDashDeferred(
    private val engine: BilibiliDownloaderEngine,
    private val bvid: Ref.ObjectRef<String>,
    private val aid: Ref.LongRef,
    private val cid: Ref.LongRef
) {
    /**
     * The refs are read at call time, so values set after construction are used.
     */
    operator fun invoke(): JSONObject {
        return engine.fetchUgcPlayUrlJson(bvid.element, aid.element, cid.element, fnval = 4048, qn = 120)
    }
}
