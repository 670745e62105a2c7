/**
 * Adds the integers 1 through 10 into total and prints the result, 55.
 */
public class Sum {
	public static void main(String[] args) {
		int total = 0;
		for (int i = 1; i <= 10; i++) {
			total += i; //**
		}
		// 1 + 2 + ... + 10 is 55 //*
		System.out.println(total);
	}
}
