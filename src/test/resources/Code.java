class Code {
	boolean between(int a, int b, int c) {
		return a < b && b > c; //**
		// the answer is the line above //*
	}
}
