package com.privavia.app.media3

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import java.io.IOException

/**
 * Wraps a [DataSource] made under one [ConnectionGate] generation: once the gate has moved on,
 * open() refuses, so the connections of a replaced stream stop.
 */
class GatedDataSource(
    private val upstream: DataSource,
    private val gate: ConnectionGate,
    private val generation: Int,
) : DataSource by upstream {
    override fun open(dataSpec: DataSpec): Long {
        if (generation != gate.generation) {
            throw IOException("${gate.name}: generation $generation replaced by ${gate.generation}")
        }
        return upstream.open(dataSpec)
    }
}
