package com.dorronor.thinkbox;

import java.util.ArrayList;

/**
 * This class is responsible for evaluating equations. Takes in a string equation, and outputs a boolean on whether
 * the equation is valid or not valid. Equation strings are in the format Num1 Symbol Num2 Symbol Num3 = Num4
 * Examples are 4+3-2=5, 2*3-2/2=5
 */

public class Equation {

    /**
     * No constructor
     */
    private Equation(){}

    /**
     * Evaluates an equation to see if it is true, or false
     * @param equation Equation to evaluate
     * @return true or false of equation successfully computed
     */
    public static boolean evaluateEquation(String equation){
        boolean isValid = false;
        try {
            // Every side must be digits joined by single * / + - symbols, with at least one '='
            // and no spaces, signs or decimals, so the loop never meets a leading, trailing or
            // doubled symbol.
            if(equation.matches("^(\\d+([\\*\\/\\+\\-]{1}\\d+){0,})=(\\d+([\\*\\/\\+\\-]{1}\\d+){0,})(=(\\d+([\\*\\/\\+\\-]{1}\\d+){0,}))*$")){
                int equationLength = equation.length();
                float side1 = 0f;
                boolean firstEvaluation = true;
                ArrayList<Float> numbers = new ArrayList<Float>();
                ArrayList<Character> symbols = new ArrayList<Character>();

                // Digits build the current number left to right: "12" gives 1, then 1*10+2 = 12.
                int newNum = 0;
                for(int currentIndex = 0 ; currentIndex < equationLength ; currentIndex ++){
                    if(Character.isDigit(equation.charAt(currentIndex))) {
                        newNum *= 10;
                        newNum += Integer.parseInt(equation.charAt(currentIndex) + "");
                    } else{
                        // Any non-digit ends a number, so numbers always holds one more entry than
                        // symbols when solve runs.
                        numbers.add((float) newNum);
                        newNum = 0;

                        char symbol = equation.charAt(currentIndex);
                        // The first side is kept in side1 and every later side must equal it, so
                        // "2=1+1=3-1" is true only if all three sides match.
                        if(symbol == '='){
                            if(firstEvaluation){
                                side1 = solve(numbers,symbols);
                                firstEvaluation = false;
                            } else{
                                if(side1 != solve(numbers,symbols)){ // If side2 != side1, stop evaluation and return false
                                    return isValid;
                                }
                            }
                            // Each '=' starts the next side with empty lists.
                            numbers.clear();
                            symbols.clear();
                        } else{
                            symbols.add(symbol);
                        }
                    }
                }
                // The last number has no symbol after it, so it is added here before the final
                // side is compared.
                numbers.add((float) newNum);
                // Exact float equality, with no tolerance.
                if(side1 == solve(numbers,symbols)){
                    isValid = true;
                }
            }
        } catch(ArithmeticException e){
        }
        return isValid;
    }

    /**
     * Solves an equation string, with multiplication/division before addition/subtraction.
     * @param numbers Array of numbers in equation, not including =
     * @param symbols Array of symbols in equation, not including =
     * @return The value of the solved equation
     * @throws ArithmeticException
     */
    private static float solve(ArrayList<Float> numbers, ArrayList<Character> symbols) throws ArithmeticException {
        // First pass folds each * or / into its left operand, left to right: 2*3-2/2 becomes 6-1.
        // The index stays put after a fold because the next symbol shifts into the same slot.
        int index = 0;
        while(index < symbols.size()){
            char symbol = symbols.get(index);
            if(symbol == '/' || symbol == '*') {
                float result = solveSimple(numbers.get(index), symbol, numbers.get(index + 1));

                numbers.set(index,result);
                numbers.remove(index + 1);
                symbols.remove(index);

            } else index ++;
        }

        // Second pass applies + and - left to right, so 4+3-2 is (4+3)-2 = 5 and one number
        // remains.
        index = 0;
        while(index < symbols.size()){
            char symbol = symbols.get(index);
            if(symbol == '+' || symbol == '-') {
                float result = solveSimple(numbers.get(index), symbol, numbers.get(index + 1));
                numbers.set(index,result);
                numbers.remove(index + 1);
                symbols.remove(index);

            } else index ++;
        }

        // Both lists are modified in place; the caller clears them afterwards.
        return numbers.get(0);
    }

    /**
     * Solve simple equation, with two numbers and one symbol
     * @param num1 First number
     * @param symbol Symbol
     * @param num2 Second number
     * @return Result of the simple equation
     * @throws ArithmeticException
     */
    private static float solveSimple(float num1, char symbol, float num2) throws ArithmeticException{

        switch(symbol){
            case '*':
                return num1*num2;
            case '/':
                // Float division never throws: n/0 gives Infinity and 0/0 gives NaN, which equals
                // nothing, so that side never matches.
                return num1/num2;
            case '+':
                return num1+num2;
            case '-':
                return num1-num2;
            default:
                return 0f;
        }

    }

}
