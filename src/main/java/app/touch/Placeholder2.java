package app.touch;

public class Placeholder2 {
}
