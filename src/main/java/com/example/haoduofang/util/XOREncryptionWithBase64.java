package com.example.haoduofang.util;

public class XOREncryptionWithBase64 {
}
