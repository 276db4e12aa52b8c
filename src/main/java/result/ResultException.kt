package result

class ResultException(message: String) : RuntimeException(message)
