package com.valvolix.models

/**
 * respuestaCorrecta is a zero-based index into opciones, so reordering options requires updating
 * it.
 */
data class Pregunta(
    val id: Int,
    val pregunta: String,
    val opciones: List<String>,
    val respuestaCorrecta: Int // Índice de la opción correcta
)
