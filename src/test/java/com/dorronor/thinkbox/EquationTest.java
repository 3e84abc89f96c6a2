/*
 * Checks Equation.evaluateEquation on strings of digits, operators and equals signs.
 * Multiplication and division bind tighter than addition and subtraction, and every side must
 * equal the first. Division by zero and malformed input give false rather than an exception.
 */
package com.dorronor.thinkbox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EquationTest {

    @Test
    public void multiplicationAndDivisionComeBeforeAdditionAndSubtraction() {
        assertTrue(Equation.evaluateEquation("2+3*4=14"));
        assertFalse(Equation.evaluateEquation("2+3*4=20"));
        assertTrue(Equation.evaluateEquation("8-4/2=6"));
        // With only + and -, evaluation runs left to right: 4+3 is 7, minus 2 gives 5.
        assertTrue(Equation.evaluateEquation("4+3-2=5"));
        assertTrue(Equation.evaluateEquation("12=3*4"));
    }

    @Test
    public void everySideMustEqualTheFirst() {
        assertTrue(Equation.evaluateEquation("2=1+1=3-1"));
        assertFalse(Equation.evaluateEquation("2=1+1=3"));
        // The first and last sides are equal here, but the middle side 1+1 is not, so the chain
        // fails.
        assertFalse(Equation.evaluateEquation("3=1+1=2"));
    }

    @Test
    public void divisionByZeroIsNeverTrue() {
        assertFalse(Equation.evaluateEquation("1/0=1"));
        assertFalse(Equation.evaluateEquation("0/0=0"));
    }

    @Test
    public void stringsThePatternRejectsAreFalse() {
        // Rejected inputs include the empty string, text without an equals sign, an operator at
        // either end of a side, spaces, a leading minus, decimals and a doubled equals sign.
        for (String equation : new String[] {"", "12", "=", "1+=2", "+1=1", "1=1+", "1 + 1 = 2", "-1=-1", "1.5=1.5", "1==1"}) {
            assertFalse(equation, Equation.evaluateEquation(equation));
        }
    }
}
