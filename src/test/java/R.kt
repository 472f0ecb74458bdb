/**
 * Minimal test classes compiled to R.class, R$string.class and Sample.class.
 */
class R { class string }
class Sample
