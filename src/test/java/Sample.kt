class Sample { fun twice(x: Int) = x * 2 }
class R { class string }
