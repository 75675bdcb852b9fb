package com.melbera.camera.gif.bean;
public class TenorResult  {}
