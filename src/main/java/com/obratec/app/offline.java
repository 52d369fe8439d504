package com.obratec.app;

public class offline {}
