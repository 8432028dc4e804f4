/*
 * Casts the parameter's g() result to s.b_2 and builds a u.c_2 from three of its values plus the
 * id.
 */
package app.analytics

class AmplitudeLoggerFactory : y.g_2 {
    override fun a(amplitude: y.a_2, id: String?): y.f_2 {
        val config = amplitude.g() as s.b_2
        return u.c_2(
            config.u(),
            config.a(),
            config.j().getLogger(amplitude),
            id
        )
    }
}
