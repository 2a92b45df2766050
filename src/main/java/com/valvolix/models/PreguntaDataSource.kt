/*
 * Provides a fixed in-memory list of two quiz questions, each marking its correct option by
 * zero-based index.
 */
package com.valvolix.models

object PreguntaDataSource {
    /**
     * Reordering opciones requires updating respuestaCorrecta, which must stay within that list's
     * bounds.
     */
    val preguntas = listOf(
        Pregunta(
            id = 1,
            pregunta = "¿Cuál es la capital de Francia?",
            opciones = listOf("Londres", "Berlín", "París", "Madrid"),
            respuestaCorrecta = 2 // Índice de "París"
        ),
        Pregunta(
            id = 2,
            pregunta = "¿2 + 2?",
            opciones = listOf("3", "4", "5", "6"),
            respuestaCorrecta = 1 // Índice de "4"
        )
    )
}
