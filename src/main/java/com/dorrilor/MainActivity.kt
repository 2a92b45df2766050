/*
 * Runs a four-option multiple-choice quiz on a single Android screen. onCreate binds the views,
 * loads the logo and parses the questions from assets/preguntas.json into preguntas. A successful
 * load leads to a start screen, while an empty list or a parse failure leads to an error screen.
 * Quiz state lives in preguntaActual, puntuacion, errores and esperando: verificarRespuesta scores
 * a tap and advances the index, then a delayed mostrarPregunta shows either the next question or,
 * once the index passes the end, the summary. The same four buttons serve the start, quiz, error
 * and finished screens, and each screen resets their texts, listeners and enabled state.
 */
package com.dorrilor

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONArray
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    private lateinit var textViewPregunta: TextView
    private lateinit var imageViewPregunta: ImageView
    private lateinit var buttonOpcion1: Button
    private lateinit var buttonOpcion2: Button
    private lateinit var buttonOpcion3: Button
    private lateinit var buttonOpcion4: Button
    private lateinit var imageViewLogo: ImageView

    private lateinit var textViewPreguntaNumero: TextView
    private lateinit var textViewAciertos: TextView
    private lateinit var textViewErrores: TextView
    private lateinit var textViewPuntaje: TextView

    /**
     * Assigned only in cargarPreguntasDesdeJSON, after every entry has parsed; the error screen
     * shown on a failed load never reads it.
     */
    private lateinit var preguntas: List<Pregunta>

    /**
     * 0-based index of the question on screen; it equals preguntas.size once the last answer is
     * scored, which mostrarPregunta treats as the end of the quiz.
     */
    private var preguntaActual = 0
    private var puntuacion = 0
    private var errores = 0
    /**
     * True between a scored answer and the delayed display of the next question, so
     * verificarRespuesta drops taps in that window.
     */
    private var esperando = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Conectar con las vistas
        conectarVistas()

        // Cargar logo desde assets
        cargarLogo()

        // Cargar preguntas desde JSON
        cargarPreguntasDesdeJSON()
    }

    private fun conectarVistas() {
        textViewPregunta  = findViewById(R.id.textViewPregunta)
        imageViewPregunta = findViewById(R.id.imageViewPregunta)
        buttonOpcion1     = findViewById(R.id.buttonOpcion1)
        buttonOpcion2     = findViewById(R.id.buttonOpcion2)
        buttonOpcion3     = findViewById(R.id.buttonOpcion3)
        buttonOpcion4     = findViewById(R.id.buttonOpcion4)
        imageViewLogo     = findViewById(R.id.imageViewLogo)

        // Vistas del header
        textViewPreguntaNumero = findViewById(R.id.textViewPreguntaNumero)
        textViewAciertos       = findViewById(R.id.textViewAciertos)
        textViewErrores        = findViewById(R.id.textViewErrores)
        textViewPuntaje        = findViewById(R.id.textViewPuntaje)
    }

    private fun cargarLogo() {
        // Any failure opening or decoding the logo falls back to a built-in platform icon, so a
        // missing asset does not stop startup.
        try {
            val inputStream = assets.open("images/logo.png")
            val drawable = Drawable.createFromStream(inputStream, null)
            imageViewLogo.setImageDrawable(drawable)
            inputStream.close()
        } catch (e: Exception) {
            imageViewLogo.setImageResource(android.R.drawable.ic_dialog_info)
        }
    }

    private fun cargarPreguntasDesdeJSON() {
        try {
            // use closes the reader after the whole file is read as UTF-8 text.
            val json = assets.open("preguntas.json").bufferedReader(Charsets.UTF_8).use { it.readText() }

            val jsonObject = JSONObject(json)
            // Expects a top-level object with a "preguntas" array; a missing key throws
            // JSONException, which the outer catch turns into the error screen.
            val preguntasArray: JSONArray = jsonObject.getJSONArray("preguntas")

            val lista = mutableListOf<Pregunta>()

            for (i in 0 until preguntasArray.length()) {
                val objPregunta = preguntasArray.getJSONObject(i)

                val idPregunta = objPregunta.getInt("id")
                val textoPregunta = objPregunta.getString("pregunta")

                // Only the first four entries are read; fewer than four makes getString throw and
                // the whole load fails, while extra entries are ignored.
                val opcionesJson = objPregunta.getJSONArray("opciones")
                val opciones = listOf(
                    opcionesJson.getString(0),
                    opcionesJson.getString(1),
                    opcionesJson.getString(2),
                    opcionesJson.getString(3)
                )

                // 0-based index into opciones, compared directly with the button position 0–3 that
                // verificarRespuesta receives.
                val respuestaCorrecta = objPregunta.getInt("respuesta_correcta")

                val pregunta = Pregunta(
                    id = idPregunta,
                    pregunta = textoPregunta,
                    opciones = opciones,
                    respuestaCorrecta = respuestaCorrecta
                )

                lista.add(pregunta)
            }

            // Reached only when every entry has parsed, so one malformed question discards the
            // whole list.
            preguntas = lista

            if (preguntas.isNotEmpty()) {
                actualizarEstadisticas()
                configurarBotonesInicio()
            } else {
                textViewPregunta.text = "\u274c No se encontraron preguntas"
                configurarBotonesError()
            }

        } catch (e: Exception) {
            // In a Kotlin string template a null message prints as "null".
            textViewPregunta.text = "\u274c Error cargando preguntas:\n${e.message}"
            e.printStackTrace()
            configurarBotonesError()
        }
    }

    private fun actualizarEstadisticas() {
        // Each wrong answer subtracts from the correct ones, so 3 right and 5 wrong shows Puntaje:
        // -2.
        val puntos = puntuacion - errores
        // The counter is 1-based, and on the summary screen it stays at the last question.
        textViewPreguntaNumero.text = "Pregunta N\u00b0 ${minOf(preguntaActual + 1, preguntas.size)}"
        textViewAciertos.text       = "Aciertos: $puntuacion"
        textViewErrores.text        = "Errores: $errores"
        textViewPuntaje.text        = "Puntaje: $puntos"
    }

    private fun configurarBotonesInicio() {
        textViewPregunta.text = "\u00a1Bienvenido!\nToca 'Comenzar' para iniciar el quiz"
        buttonOpcion1.text = "Comenzar Quiz"
        buttonOpcion2.text = ""
        buttonOpcion3.text = ""
        buttonOpcion4.text = ""

        // The first tap renders question 0 and only then replaces this listener with
        // verificarRespuesta(0), so the start button becomes option A.
        buttonOpcion1.setOnClickListener {
            mostrarPregunta()
            configurarBotonesQuiz()
        }

        // Buttons 2–4 stay disabled until configurarBotonesQuiz re-enables them.
        buttonOpcion2.isEnabled = false
        buttonOpcion3.isEnabled = false
        buttonOpcion4.isEnabled = false
    }

    private fun configurarBotonesQuiz() {
        buttonOpcion1.isEnabled = true
        buttonOpcion2.isEnabled = true
        buttonOpcion3.isEnabled = true
        buttonOpcion4.isEnabled = true

        // Each button passes its fixed 0-based position, matching respuestaCorrecta and the A–D
        // labels.
        buttonOpcion1.setOnClickListener { verificarRespuesta(0) }
        buttonOpcion2.setOnClickListener { verificarRespuesta(1) }
        buttonOpcion3.setOnClickListener { verificarRespuesta(2) }
        buttonOpcion4.setOnClickListener { verificarRespuesta(3) }
    }

    /**
     * Used on both the empty-list path and the parse-failure path; none of its listeners reads
     * preguntas.
     */
    private fun configurarBotonesError() {
        buttonOpcion1.text = "Revisar JSON"
        buttonOpcion2.text = "Ver estructura"
        buttonOpcion3.text = "Reiniciar App"
        buttonOpcion4.text = ""

        buttonOpcion1.setOnClickListener {
            Toast.makeText(this, "Verifica el archivo preguntas.json", Toast.LENGTH_LONG).show()
        }

        buttonOpcion2.setOnClickListener {
            textViewPregunta.text = "El archivo debe estar en assets/preguntas.json"
        }

        buttonOpcion3.setOnClickListener {
            // recreate restarts the activity, which re-runs onCreate and so reloads the JSON.
            recreate()
        }

        buttonOpcion4.isEnabled = false
    }

    private fun mostrarPregunta() {
        // The stats refresh first, so the header counter matches the already advanced
        // preguntaActual.
        actualizarEstadisticas()

        if (preguntaActual < preguntas.size) {
            val pregunta = preguntas[preguntaActual]

            textViewPregunta.text = "${pregunta.id}. ${pregunta.pregunta}"

            buttonOpcion1.text = "A. ${pregunta.opciones[0]}"
            buttonOpcion2.text = "B. ${pregunta.opciones[1]}"
            buttonOpcion3.text = "C. ${pregunta.opciones[2]}"
            buttonOpcion4.text = "D. ${pregunta.opciones[3]}"

            // The image is looked up by question id, not list position: id 7 loads images/7.jpg.
            cargarImagenPregunta(pregunta.id)

        } else {
            // preguntas is non-empty here because the quiz can only start from a non-empty list.
            // Integer division truncates, so 2 correct out of 3 gives 66.
            val porcentaje = (puntuacion * 100) / preguntas.size

            textViewPregunta.text =
                "\ud83c\udf89 \u00a1Quiz completado!\nPuntuaci\u00f3n: $puntuacion/${preguntas.size}\n($porcentaje% correctas)"

            // Clears the last question's image so it does not remain beside the summary.
            imageViewPregunta.setImageResource(android.R.color.transparent)

            deshabilitarBotones()
        }
    }

    private fun cargarImagenPregunta(idPregunta: Int) {
        try {
            val nombreImagen = "$idPregunta.jpg"
            val rutaImagen = "images/$nombreImagen"

            val inputStream = assets.open(rutaImagen)
            val drawable = Drawable.createFromStream(inputStream, null)
            imageViewPregunta.setImageDrawable(drawable)

            inputStream.close()

        } catch (e: Exception) {
            // A missing image clears the view instead of leaving the previous question's picture.
            imageViewPregunta.setImageResource(android.R.color.transparent)
        }
    }

    /**
     * Runs when one of the four answer buttons is tapped. It always advances preguntaActual, even
     * on a wrong answer, then shows the next question after 1500 ms. Taps during that delay are
     * ignored.
     */
    private fun verificarRespuesta(opcionSeleccionada: Int) {
        // Ignora toques extra durante la espera o tras responder la última pregunta
        if (esperando || preguntaActual >= preguntas.size) return

        val pregunta = preguntas[preguntaActual]

        if (opcionSeleccionada == pregunta.respuestaCorrecta) {
            puntuacion++
            Toast.makeText(this, "\u00a1Correcto! \u2705", Toast.LENGTH_SHORT).show()
        } else {
            errores++

            val letras = listOf("A", "B", "C", "D")
            // respuestaCorrecta indexes both the letter list and opciones, so the toast shows, for
            // example, "B. " followed by the second option.
            val respuestaCorrecta =
                "${letras[pregunta.respuestaCorrecta]}. ${pregunta.opciones[pregunta.respuestaCorrecta]}"

            Toast.makeText(
                this,
                "Incorrecto \u274c\nRespuesta correcta: $respuestaCorrecta",
                Toast.LENGTH_LONG
            ).show()
        }

        // The index advances whether or not the answer was correct; the guard at the top keeps a
        // late tap from reading past the list.
        preguntaActual++
        esperando = true
        // Posting through the button's handler leaves the answer toast on screen for 1500 ms
        // before the next question or the summary replaces it. Clearing esperando before
        // mostrarPregunta re-opens answering for the new question.
        buttonOpcion1.postDelayed({ esperando = false; mostrarPregunta() }, 1500)
    }

    /**
     * Final screen: no listeners are changed, but disabled buttons deliver no clicks, so the quiz
     * cannot be answered further.
     */
    private fun deshabilitarBotones() {
        buttonOpcion1.isEnabled = false
        buttonOpcion2.isEnabled = false
        buttonOpcion3.isEnabled = false
        buttonOpcion4.isEnabled = false

        buttonOpcion1.text = "Quiz Finalizado"
        buttonOpcion2.text = ""
        buttonOpcion3.text = ""
        buttonOpcion4.text = ""
    }
}
