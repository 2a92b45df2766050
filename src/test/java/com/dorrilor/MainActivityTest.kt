/*
 * Robolectric tests that launch MainActivity through the launcher intent and check its screen
 * text, button states, toasts and image colors. AssetsDePrueba replaces AssetManager.open, so a
 * test can make the questions file missing or give it fixed content through a static field; that
 * field must be set before launch. Small extension helpers read views by id. The quiz test walks
 * every PreguntaDataSource question, answering the first right and the rest wrong. It advances the
 * main looper 1500 ms between screens and ends on the summary.
 */
package com.dorrilor

import android.content.res.AssetManager
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.valvolix.models.PreguntaDataSource
import java.io.FileNotFoundException
import java.io.InputStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowArscAssetManager14
import org.robolectric.shadows.ShadowToast

/** Assets as the error screen's tests see them: no file at all, or [contenido] for every file. */
@Implements(AssetManager::class)
class AssetsDePrueba : ShadowArscAssetManager14() {
    /**
     * Returns the bytes of contenido whatever name is asked for; when contenido is null it throws
     * FileNotFoundException with the requested name, which the error screen shows as
     * "preguntas.json".
     */
    @Implementation
    fun open(fileName: String): InputStream =
        contenido?.byteInputStream() ?: throw FileNotFoundException(fileName)

    companion object {
        // A static value that stays set from one test to the next, so a test that uses this shadow
        // assigns it before launching the activity.
        var contenido: String? = null
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /** MainActivity launched as Android launches it: from the manifest's launcher intent. */
    private fun lanzar(): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test if the manifest declares no launcher activity; the next line
        // checks that the launcher is MainActivity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the caller reads them.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun MainActivity.texto(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.botones() =
        listOf(R.id.buttonOpcion1, R.id.buttonOpcion2, R.id.buttonOpcion3, R.id.buttonOpcion4)
            .map { findViewById<Button>(it) }

    /** Color of the center of an image view's picture. */
    private fun MainActivity.color(id: Int) =
        (findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) }

    /**
     * The order is question number, hits, errors and score, matching the lists the tests compare
     * against.
     */
    private fun MainActivity.marcador() = listOf(
        texto(R.id.textViewPreguntaNumero), texto(R.id.textViewAciertos),
        texto(R.id.textViewErrores), texto(R.id.textViewPuntaje)
    )

    @Test
    fun arrancaEnLaBienvenida() {
        val activity = lanzar().get()

        // The center pixel of the logo must be this opaque color; the alpha byte is FF.
        assertEquals(0xFF1E88E5.toInt(), activity.color(R.id.imageViewLogo))
        assertEquals(listOf("Pregunta N\u00b0 1", "Aciertos: 0", "Errores: 0", "Puntaje: 0"), activity.marcador())
        assertEquals("\u00a1Bienvenido!\nToca 'Comenzar' para iniciar el quiz", activity.texto(R.id.textViewPregunta))
        assertEquals("Comenzar Quiz", activity.botones()[0].text.toString())
        // Before the quiz starts, only the first button (Comenzar) is enabled.
        assertEquals(listOf(true, false, false, false), activity.botones().map { it.isEnabled })
    }

    @Test
    fun juegaTodasLasPreguntasHastaElResumen() {
        val activity = lanzar().get()
        val preguntas = PreguntaDataSource.preguntas
        // Tapping Comenzar shows the first question.
        activity.botones()[0].performClick()

        val colores = preguntas.map { pregunta ->
            val enunciado = "${pregunta.id}. ${pregunta.pregunta}"
            assertEquals(enunciado, activity.texto(R.id.textViewPregunta))
            assertEquals(
                listOf("A", "B", "C", "D").zip(pregunta.opciones) { letra, opcion -> "$letra. $opcion" },
                activity.botones().map { it.text.toString() }
            )
            val color = activity.color(R.id.imageViewPregunta)
            // The first answer is right and the others wrong.
            val correcta = pregunta.respuestaCorrecta
            if (pregunta == preguntas[0]) {
                activity.botones()[correcta].performClick()
                assertEquals("\u00a1Correcto! \u2705", ShadowToast.getTextOfLatestToast())
            } else {
                // Taking the next index and wrapping at four always picks a wrong button, e.g.
                // correcta 3 gives button 0.
                activity.botones()[(correcta + 1) % 4].performClick()
                assertEquals(
                    "Incorrecto \u274c\nRespuesta correcta: ${"ABCD"[correcta]}. ${pregunta.opciones[correcta]}",
                    ShadowToast.getTextOfLatestToast()
                )
            }
            // The next screen waits 1500 ms, and a second tap meanwhile is ignored.
            activity.botones()[0].performClick()
            // The question text is unchanged because the extra tap within the delay did nothing.
            assertEquals(enunciado, activity.texto(R.id.textViewPregunta))
            // Moves the looper's virtual clock forward 1500 ms so the delayed switch to the next
            // screen runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
            // Each question's center color is collected so the test can compare them later.
            color
        }
        // Each question shows its own image.
        assertEquals(preguntas.size, colores.toSet().size)

        // One right out of two questions gives 1/2 and 50%.
        assertEquals("\ud83c\udf89 \u00a1Quiz completado!\nPuntuaci\u00f3n: 1/2\n(50% correctas)", activity.texto(R.id.textViewPregunta))
        // On the summary, the counter stays at question 2 and the score is expected to stay 0.
        assertEquals(listOf("Pregunta N\u00b0 2", "Aciertos: 1", "Errores: 1", "Puntaje: 0"), activity.marcador())
        assertEquals("Quiz Finalizado", activity.botones()[0].text.toString())
        assertEquals(listOf(false, false, false, false), activity.botones().map { it.isEnabled })
        // The picture is replaced by a ColorDrawable whose color is 0.
        assertEquals(0, (activity.findViewById<ImageView>(R.id.imageViewPregunta).drawable as ColorDrawable).color)
    }

    @Test
    @Config(shadows = [AssetsDePrueba::class])
    fun sinPreguntasMuestraLaPantallaDeError() {
        // A null value makes every asset open throw, which brings up the error screen.
        AssetsDePrueba.contenido = null
        val controller = lanzar()
        var activity = controller.get()

        assertEquals(
            "\u274c Error cargando preguntas:\npreguntas.json",
            activity.texto(R.id.textViewPregunta)
        )
        // Only three actions are offered; the fourth button is blank and, as the next line checks,
        // disabled.
        assertEquals(listOf("Revisar JSON", "Ver estructura", "Reiniciar App", ""), activity.botones().map { it.text.toString() })
        assertEquals(false, activity.botones()[3].isEnabled)
        activity.botones()[0].performClick()
        assertEquals("Verifica el archivo preguntas.json", ShadowToast.getTextOfLatestToast())
        activity.botones()[1].performClick()
        assertEquals("El archivo debe estar en assets/preguntas.json", activity.texto(R.id.textViewPregunta))

        // Reiniciar App reloads the file, which now holds no question.
        AssetsDePrueba.contenido = """{"preguntas":[]}"""
        // The file now parses but its question list is empty.
        activity.botones()[2].performClick()
        // Runs the work posted by the restart before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the activity from the controller again so the checks read the current instance.
        activity = controller.get()
        assertEquals("\u274c No se encontraron preguntas", activity.texto(R.id.textViewPregunta))
        assertEquals(false, activity.botones()[3].isEnabled)
    }
}
