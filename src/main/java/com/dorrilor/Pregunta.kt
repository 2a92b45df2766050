package com.dorrilor

/**
 * Zero-based position in opciones; any value outside 0 until opciones.size has no matching option.
 */
data class Pregunta(
    val id: Int,
    val pregunta: String,
    val opciones: List<String>,
    val respuestaCorrecta: Int // Índice de la opción correcta
)
